/*
 * Stand-in for the Alcatel handset's own CanvasPlus, which can't be had here: a plain MIDP Canvas.
 * Mafia2 calls setFullScreenMode on it, which Canvas already has in MIDP 2.0.
 */
package com.alcatelonetouchx;

import javax.microedition.lcdui.Canvas;

public abstract class CanvasPlus extends Canvas
{
}
