/*
 * Holds one frame element's text, point list, size and visibility. Points build up through
 * addPoints, and getPoints hands out the live list, so every caller shares and can change the same
 * points.
 */
package com.velradex.wild.animal.photoframes.data;

import android.graphics.Point;

import java.util.ArrayList;

public class FrameData {
    protected String text;
    protected ArrayList<Point> points;
    private boolean visible;
    protected int size;


    /**
     * New instances are hidden, have no text or points, and have size 50.
     */
    public FrameData() {
        this.visible=false;
        points = new ArrayList<Point>();
        size = 50;
    }

    public void setText(String s){
        this.text = s;
    }

    /**
     * Appends to the stored list rather than replacing it, so earlier points stay; a null argument
     * makes addAll throw NullPointerException.
     */
    public void addPoints(ArrayList<Point> points){
        this.points.addAll(points);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getText() {
        return text;
    }

    public int getSize() {
        return size;
    }

    public ArrayList<Point> getPoints(){
        return this.points;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
