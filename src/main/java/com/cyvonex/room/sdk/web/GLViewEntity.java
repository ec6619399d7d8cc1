/*
 * Holds a list of ViewPosition entries, each with a uid, a streamId that defaults to empty, an
 * origin, a size, an index and an int isShow flag.
 */
package com.cyvonex.room.sdk.web;

import java.util.List;

public class GLViewEntity {

    public List<ViewPosition> viewPosition;

    public static class ViewPosition{

        public String uid;
        public String streamId = "";
        public int originX;
        public int originY;
        public int viewWidth;
        public int viewHeight;
        public int index;
        public int isShow;


    }
}
