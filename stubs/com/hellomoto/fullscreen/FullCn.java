/*
 * Stand-in for a handset maker's full-screen canvas class, which no registry serves.
 * It is a plain MIDP Canvas that switches itself to full-screen mode, so the game gets the
 * whole 240x320 display as its code assumes.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {

    protected FullCn() {
        setFullScreenMode(true);
    }
}
