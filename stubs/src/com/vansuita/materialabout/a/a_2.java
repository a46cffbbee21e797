// Stand-in for material-about-library's AboutBuilder (not served): builds the about card, links and actions as framework views.
package com.vansuita.materialabout.a;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class a_2 {
    private static final String STORE = "https://play.google.com/store/apps/";
    private final Context context;
    private final LinearLayout card;
    private final ImageView cover, photo, appIcon;
    private final TextView name, subTitle, brief, appName, appSubTitle;
    private final GridLayout links, actions;
    private boolean wrapScrollView;

    private a_2(Context context) {
        this.context = context;
        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.addView(cover = new ImageView(context));
        card.addView(photo = new ImageView(context));
        card.addView(name = text(20));
        card.addView(subTitle = text(16));
        card.addView(brief = text(14));
        LinearLayout appRow = new LinearLayout(context);
        appRow.addView(appIcon = new ImageView(context));
        appRow.addView(appName = text(18));
        appRow.addView(appSubTitle = text(14));
        card.addView(appRow);
        card.addView(links = new GridLayout(context));
        card.addView(actions = new GridLayout(context));
    }

    private TextView text(float size) {
        TextView view = new TextView(context);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private Drawable raw(int id) {
        return Drawable.createFromStream(context.getResources().openRawResource(id), null);
    }

    /** with */
    public static a_2 a(Context context) { return new a_2(context); }

    /** setPhoto / setCover / setAppIcon, from raw image resources */
    public a_2 f(int raw) { photo.setImageDrawable(raw(raw)); return this; }
    public a_2 g(int raw) { cover.setImageDrawable(raw(raw)); cover.setAdjustViewBounds(true); return this; }
    public a_2 h(int raw) { appIcon.setImageDrawable(raw(raw)); return this; }
    /** setName / setSubTitle / setBrief / setAppName */
    public a_2 a(int text) { name.setText(text); return this; }
    public a_2 b(int text) { subTitle.setText(text); return this; }
    public a_2 c(int text) { brief.setText(text); return this; }
    public a_2 d(int text) { appName.setText(text); return this; }
    /** setNameColor, from a colour resource */
    public a_2 i(int colorRes) { name.setTextColor(context.getColor(colorRes)); return this; }

    /** setVersionNameAsAppSubTitle */
    public a_2 a() {
        try {
            appSubTitle.setText("Version " + context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return this;
    }

    private static String url(String prefix, String value) {
        return value.contains("://") ? value : prefix + value;
    }

    private Intent view(String uri) { return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)); }

    private Intent mail(String email, String subject, String text) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text);
    }

    /** One tile (icon above its label) in the links or actions grid, in call order. */
    private a_2 add(GridLayout grid, int icon, CharSequence label, View.OnClickListener listener) {
        TextView tile = text(14);
        tile.setText(label);
        tile.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        tile.setOnClickListener(listener);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        grid.addView(tile, params);
        return this;
    }

    private a_2 add(GridLayout grid, int icon, CharSequence label, final Intent intent) {
        return add(grid, icon, label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
    }

    private a_2 link(String label, String prefix, int id) {
        return add(links, android.R.drawable.ic_menu_view, label, view(url(prefix, context.getString(id))));
    }

    /** addEmailLink(email, subject, message) */
    public a_2 a(String email, String subject, String text) {
        return add(links, android.R.drawable.ic_dialog_email, "Email", mail(email, subject, text));
    }
    /** addLink(icon, label, url) */
    public a_2 a(int icon, int label, String url) {
        return add(links, icon, context.getText(label), view(url));
    }
    public a_2 m(int user) { return link("Facebook", "https://www.facebook.com/", user); }
    public a_2 l(int user) { return link("GitHub", "https://github.com/", user); }
    public a_2 o(int user) { return link("Google+", "https://plus.google.com/", user); }
    public a_2 r(int user) { return link("LinkedIn", "https://www.linkedin.com/in/", user); }
    public a_2 p(int user) { return link("Google Play", STORE + "developer?id=", user); }
    public a_2 s(int user) { return link("Skype", "skype:", user); }
    public a_2 n(int user) { return link("Twitter", "https://twitter.com/", user); }
    public a_2 q(int channel) { return link("YouTube", "https://www.youtube.com/channel/", channel); }
    /** addWebsiteLink */
    public a_2 n(String site) {
        return add(links, android.R.drawable.ic_menu_view, "Website", view(url("http://", site)));
    }
    /** addWhatsappLink(name, phone): a chat with the phone number; the name is not shown here. */
    public a_2 a(int name, int phone) {
        return add(links, android.R.drawable.ic_menu_call, "WhatsApp",
                view("https://api.whatsapp.com/send?phone=" + context.getString(phone)));
    }

    /** addAction(icon, label, listener) */
    public a_2 b(int icon, int label, View.OnClickListener listener) {
        return add(actions, icon, context.getText(label), listener);
    }
    /** addRemoveAdsAction */
    public a_2 b(View.OnClickListener listener) {
        return add(actions, android.R.drawable.ic_menu_close_clear_cancel, "Remove ads", listener);
    }
    /** addFiveStarsAction / addUpdateAction: the app's store page */
    public a_2 b() {
        return add(actions, android.R.drawable.star_big_on, "Rate", view(STORE + "details?id=" + context.getPackageName()));
    }
    public a_2 c() {
        return add(actions, android.R.drawable.ic_menu_upload, "Update", view(STORE + "details?id=" + context.getPackageName()));
    }
    /** addShareAction(appTitle) */
    public a_2 u(int appTitle) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                context.getString(appTitle) + " " + STORE + "details?id=" + context.getPackageName());
        return add(actions, android.R.drawable.ic_menu_share, "Share", Intent.createChooser(send, "Share"));
    }
    /** addMoreFromMeAction(user) */
    public a_2 t(int user) {
        return add(actions, android.R.drawable.ic_menu_more, "More apps", view(url(STORE + "developer?id=", context.getString(user))));
    }
    /** addIntroduceAction(intent) */
    public a_2 a(Intent intent) {
        return add(actions, android.R.drawable.ic_menu_info_details, "Intro", intent);
    }
    /** addFeedbackAction(email, subject) */
    public a_2 c(String email, String subject) {
        return add(actions, android.R.drawable.ic_menu_send, "Feedback", mail(email, subject, ""));
    }

    /** setWrapScrollView */
    public a_2 b(boolean wrap) { wrapScrollView = wrap; return this; }
    /** setLinksAnimated: links are shown without animation here. */
    public a_2 a(boolean animated) { return this; }
    /** setShowAsCard: raises the card above the background. */
    public a_2 c(boolean asCard) { card.setElevation(asCard ? 8 : 0); return this; }
    /** setLinksColumnsCount / setActionsColumnsCount */
    public a_2 k(int columns) { links.setColumnCount(columns); return this; }
    public a_2 j(int columns) { actions.setColumnCount(columns); return this; }

    /** build */
    public View C() {
        if (!wrapScrollView) return card;
        ScrollView scroll = new ScrollView(context);
        scroll.addView(card);
        return scroll;
    }
}
