// Stand-in for material-dialogs' Theme (not served): LIGHT picks the light framework alert theme.
package com.afollestad.materialdialogs;

public enum Theme {
    LIGHT
}
