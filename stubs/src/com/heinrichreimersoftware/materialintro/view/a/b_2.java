// Stand-in for material-intro's Parallaxable (not served): a view or page that shifts with the scroll offset.
package com.heinrichreimersoftware.materialintro.view.a;

public interface b_2 {
    /** setOffset */
    void a(float offset);
}
