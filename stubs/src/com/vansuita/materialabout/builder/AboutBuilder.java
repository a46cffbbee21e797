// Stand-in for material-about-library's AboutBuilder (not served): builds the about card, links and actions as framework views.
package com.vansuita.materialabout.builder;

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

public class AboutBuilder {
    private static final String STORE = "https://play.google.com/store/apps/";
    private final Context context;
    private final LinearLayout card;
    private final ImageView cover, photo, appIcon;
    private final TextView name, subTitle, brief, appName, appSubTitle;
    private final GridLayout links, actions;
    private boolean wrapScrollView;

    private AboutBuilder(Context context) {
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

    /**
     * Decoding the resource's bytes as a stream only works for bitmap files, so an XML drawable
     * gives null here, whereas the library accepts any drawable resource id.
     */
    private Drawable raw(int id) {
        return Drawable.createFromStream(context.getResources().openRawResource(id), null);
    }

    public static AboutBuilder with(Context context) { return new AboutBuilder(context); }

    /** Photo, cover and app icon come from raw image resources. */
    public AboutBuilder setPhoto(int raw) { photo.setImageDrawable(raw(raw)); return this; }
    public AboutBuilder setCover(int raw) { cover.setImageDrawable(raw(raw)); cover.setAdjustViewBounds(true); return this; }
    public AboutBuilder setAppIcon(int raw) { appIcon.setImageDrawable(raw(raw)); return this; }
    public AboutBuilder setName(int text) { name.setText(text); return this; }
    public AboutBuilder setSubTitle(int text) { subTitle.setText(text); return this; }
    public AboutBuilder setBrief(int text) { brief.setText(text); return this; }
    public AboutBuilder setAppName(int text) { appName.setText(text); return this; }
    /** From a colour resource. */
    public AboutBuilder setNameColor(int colorRes) { name.setTextColor(context.getColor(colorRes)); return this; }

    public AboutBuilder setVersionNameAsAppSubTitle() {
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
    private AboutBuilder add(GridLayout grid, int icon, CharSequence label, View.OnClickListener listener) {
        TextView tile = text(14);
        tile.setText(label);
        tile.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        tile.setOnClickListener(listener);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        grid.addView(tile, params);
        return this;
    }

    private AboutBuilder add(GridLayout grid, int icon, CharSequence label, final Intent intent) {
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

    private AboutBuilder link(String label, String prefix, int id) {
        // Every social link in this stub gets the same framework icon and a fixed English label,
        // whereas the library shows each network's own icon.
        return add(links, android.R.drawable.ic_menu_view, label, view(url(prefix, context.getString(id))));
    }

    public AboutBuilder addEmailLink(String email, String subject, String text) {
        return add(links, android.R.drawable.ic_dialog_email, "Email", mail(email, subject, text));
    }
    public AboutBuilder addLink(int icon, int label, String url) {
        return add(links, icon, context.getText(label), view(url));
    }
    public AboutBuilder addFacebookLink(int user) { return link("Facebook", "https://www.facebook.com/", user); }
    public AboutBuilder addGitHubLink(int user) { return link("GitHub", "https://github.com/", user); }
    public AboutBuilder addGooglePlusLink(int user) { return link("Google+", "https://plus.google.com/", user); }
    public AboutBuilder addLinkedInLink(int user) { return link("LinkedIn", "https://www.linkedin.com/in/", user); }
    public AboutBuilder addGooglePlayStoreLink(int user) { return link("Google Play", STORE + "developer?id=", user); }
    public AboutBuilder addSkypeLink(int user) { return link("Skype", "skype:", user); }
    public AboutBuilder addTwitterLink(int user) { return link("Twitter", "https://twitter.com/", user); }
    public AboutBuilder addYoutubeChannelLink(int channel) { return link("YouTube", "https://www.youtube.com/channel/", channel); }
    public AboutBuilder addWebsiteLink(String site) {
        return add(links, android.R.drawable.ic_menu_view, "Website", view(url("http://", site)));
    }
    /** A chat with the phone number; the name is not shown here. */
    public AboutBuilder addWhatsappLink(int name, int phone) {
        return add(links, android.R.drawable.ic_menu_call, "WhatsApp",
                view("https://api.whatsapp.com/send?phone=" + context.getString(phone)));
    }

    public AboutBuilder addAction(int icon, int label, View.OnClickListener listener) {
        return add(actions, icon, context.getText(label), listener);
    }
    public AboutBuilder addRemoveAdsAction(View.OnClickListener listener) {
        return add(actions, android.R.drawable.ic_menu_close_clear_cancel, "Remove ads", listener);
    }
    /** Both open the app's store page. */
    public AboutBuilder addFiveStarsAction() {
        return add(actions, android.R.drawable.star_big_on, "Rate", view(STORE + "details?id=" + context.getPackageName()));
    }
    public AboutBuilder addUpdateAction() {
        return add(actions, android.R.drawable.ic_menu_upload, "Update", view(STORE + "details?id=" + context.getPackageName()));
    }
    public AboutBuilder addShareAction(int appTitle) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                context.getString(appTitle) + " " + STORE + "details?id=" + context.getPackageName());
        return add(actions, android.R.drawable.ic_menu_share, "Share", Intent.createChooser(send, "Share"));
    }
    public AboutBuilder addMoreFromMeAction(int user) {
        return add(actions, android.R.drawable.ic_menu_more, "More apps", view(url(STORE + "developer?id=", context.getString(user))));
    }
    public AboutBuilder addIntroduceAction(Intent intent) {
        return add(actions, android.R.drawable.ic_menu_info_details, "Intro", intent);
    }
    public AboutBuilder addFeedbackAction(String email, String subject) {
        return add(actions, android.R.drawable.ic_menu_send, "Feedback", mail(email, subject, ""));
    }

    public AboutBuilder setWrapScrollView(boolean wrap) { wrapScrollView = wrap; return this; }
    /** Links are shown without animation here. */
    public AboutBuilder setLinksAnimated(boolean animated) { return this; }
    /** Raises the card above the background. */
    public AboutBuilder setShowAsCard(boolean asCard) { card.setElevation(asCard ? 8 : 0); return this; }
    public AboutBuilder setLinksColumnsCount(int columns) { links.setColumnCount(columns); return this; }
    public AboutBuilder setActionsColumnsCount(int columns) { actions.setColumnCount(columns); return this; }

    /**
     * Returns a plain card or ScrollView rather than the library's own about view type, so that
     * view's methods are not available on the result.
     */
    public View build() {
        if (!wrapScrollView) return card;
        ScrollView scroll = new ScrollView(context);
        scroll.addView(card);
        return scroll;
    }
}
