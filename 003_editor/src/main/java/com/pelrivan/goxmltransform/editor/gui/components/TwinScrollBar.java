/*
 * A scroll bar that drives its own viewport and, through a shared ScrollBarGroup, the viewports of
 * every other bar in the group, so several panes scroll in step. Each adjustment writes the new
 * value into one axis of this viewport's position and sends that same point to the others. Unit
 * and block increments come from the viewed component when it is Scrollable.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.Adjustable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.Scrollable;

public class TwinScrollBar extends JScrollBar {
    private JViewport vp = null;
    private ScrollBarGroup group = null;


    public TwinScrollBar(JViewport vp, ScrollBarGroup group) {
        if (vp==null || group==null) {
            throw new IllegalArgumentException("Parameters of the constructor cannot be null.");
        }
        this.vp = vp;
        this.group = group;

        this.group.add(this);
        // keep the own viewport and those of all grouped scroll bars at the same position
        addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                Point p = TwinScrollBar.this.vp.getViewPosition();

                if (getOrientation()==Adjustable.VERTICAL)
                    p.y = e.getValue();
                else
                    p.x = e.getValue();

                TwinScrollBar.this.vp.setViewPosition(p);
                // The other bars receive the whole point, so their position on the other axis is
                // also taken from this viewport.
                TwinScrollBar[] others = TwinScrollBar.this.group.getOthers(TwinScrollBar.this);
                for (int n=0; n<others.length; n++) {
                    others[n].vp.setViewPosition(p);
                }
            }
        });
    }

    public int getUnitIncrement(int direction) {
        if (vp==null)
            return super.getUnitIncrement(direction);
        else if (vp.getView() instanceof Scrollable) {
            Scrollable view = (Scrollable)vp.getView();
            Rectangle vr = vp.getViewRect();
            return view.getScrollableUnitIncrement(vr, getOrientation(), direction);
        }
        else
            return super.getUnitIncrement(direction);
    }

    public int getBlockIncrement(int direction) {
        if (vp==null)
            return super.getBlockIncrement(direction);

        else if (vp.getView() instanceof Scrollable) {
            Scrollable view = (Scrollable)vp.getView();
            Rectangle vr = vp.getViewRect();
            return view.getScrollableBlockIncrement(vr, getOrientation(), direction);
        }
        else if (getOrientation()==VERTICAL)
            return vp.getExtentSize().height;
        else
            return vp.getExtentSize().width;
    }
}
