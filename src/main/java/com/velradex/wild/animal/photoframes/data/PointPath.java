/*
 * Extends the graphics Path so that each moveTo and lineTo also records its point, truncated to
 * ints, in a list that getPoints returns live. Other Path calls, such as reset or quadTo, leave
 * the list unchanged. The last-point pair changes only through setLastPoint.
 */
package com.velradex.wild.animal.photoframes.data;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

public class PointPath extends Path {

    private ArrayList<Point> points;

    private int lastX,lastY;

    public PointPath(){
        points = new ArrayList<Point>();
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        // The int cast truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
        points.add(new Point((int)x,(int)y));
    }

    @Override
    public void lineTo(float x, float y) {
        super.lineTo(x, y);
        points.add(new Point((int) x, (int) y));
    }

    public ArrayList<Point> getPoints(){
        return points;
    }

    @Override
    public void close() {
        super.close();
    }

    public void setOrigin(int x,int y){
    }

    public void setLastPoint(int x,int y){
        lastX = x;
        lastY = y;
    }

    public int getLastX() {
        return lastX;
    }

    public int getLastY() {
        return lastY;
    }
}
