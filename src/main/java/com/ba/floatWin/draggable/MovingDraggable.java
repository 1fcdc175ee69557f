package com.ba.floatWin.draggable;

/**
 * 跟随手指移动
 */
public class MovingDraggable extends BaseDraggable {

}
