// Stand-in for material-dialogs' Theme (not served, shortened to i): LIGHT picks the light framework alert theme.
package com.afollestad.materialdialogs;

public enum i {
    LIGHT
}
