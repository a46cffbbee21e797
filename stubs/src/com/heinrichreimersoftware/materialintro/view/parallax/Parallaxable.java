// Stand-in for material-intro's Parallaxable (not served): a view or page that shifts with the scroll offset.
package com.heinrichreimersoftware.materialintro.view.parallax;

public interface Parallaxable {
    void setOffset(float offset);
}
