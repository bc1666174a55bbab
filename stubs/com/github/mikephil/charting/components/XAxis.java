// Stand-in for the MPAndroidChart 2.x chart library, which no registry here serves: only what
// the app calls, written for this project.
package com.github.mikephil.charting.components;

/** The axis of the x labels; on a horizontal bar chart TOP puts them right of the bars, BOTTOM left. */
public class XAxis extends ComponentBase {

    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
