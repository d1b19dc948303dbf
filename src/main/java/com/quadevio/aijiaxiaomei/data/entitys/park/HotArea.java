/*
 * Tree of clickable map regions in which each HotArea holds its id, title, own-space flag, child
 * areas and a vertex array parsed by setPts. setPts also builds a CheckArea when there are at
 * least three vertices. CheckArea turns the vertices into a closed Path for drawing and answers
 * whether a touch point lies inside. An area without enough vertices keeps checkArea null and
 * cannot be hit.
 */
package com.quadevio.aijiaxiaomei.data.entitys.park;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe: 停车地图上的热点区域 (一棵树: 根区域下挂着每个车位的区域)
 * pts 是多边形顶点, 依次为 x,y,x,y...; 有顶点的区域才有 CheckArea, 可以被点中
 */
public class HotArea {

    private String areaId;
    private String areaTitle;
    private int isSelf;//1 自己的车位
    private int[] pts;
    private CheckArea checkArea;
    /**
     * Created empty so callers can add children through getAreas without a null check.
     */
    private List<HotArea> areas = new ArrayList<>();//子区域

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setAreaTitle(String areaTitle) {
        this.areaTitle = areaTitle;
    }

    public int getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    public int[] getPts() {
        return pts;
    }

    /**
     * 设置顶点, 如 "10,20,30,20,30,40," 用 "," 分隔 (空项忽略), 同时生成点击检测区域
     */
    public void setPts(String pts, String split) {
        List<Integer> values = new ArrayList<>();
        if (pts != null) {
            // String.split treats split as a regular expression. Blank items are skipped, so
            // "10,20,,30" gives [10,20,30]. A non-numeric item makes parseInt throw before pts is
            // replaced, so the old vertices and checkArea stay.
            for (String s : pts.split(split)) {
                s = s.trim();
                if (s.length() > 0) {
                    values.add(Integer.parseInt(s));
                }
            }
        }
        this.pts = new int[values.size()];
        for (int i = 0; i < values.size(); i++) {
            this.pts[i] = values.get(i);
        }
        // Six numbers make three vertices, the fewest that enclose an area; with fewer, checkArea
        // becomes null. With an odd count the last number stays in pts, but CheckArea and isInArea
        // ignore it.
        checkArea = this.pts.length >= 6 ? new CheckArea(this.pts) : null;
    }

    public CheckArea getCheckArea() {
        return checkArea;
    }

    public List<HotArea> getAreas() {
        return areas;
    }

    /**
     * 多边形区域: 绘制用的 Path 和点是否在区域内的判断
     */
    public static class CheckArea {
        private final int[] pts;
        private final Path path;

        public CheckArea(int[] pts) {
            this.pts = pts;
            path = new Path();
            // When built by setPts, pts has at least six values, so pts[0] and pts[1] exist.
            path.moveTo(pts[0], pts[1]);
            for (int i = 2; i + 1 < pts.length; i += 2) {
                path.lineTo(pts[i], pts[i + 1]);
            }
            path.close();
        }

        public Path getPath() {
            return path;
        }

        /**
         * 点 (x, y) 是否在多边形内; rectF 用来放区域的外接矩形, 先用它排除
         */
        public boolean isInArea(RectF rectF, float x, float y) {
            int n = pts.length / 2;
            // The bounding box starts at the first vertex and grows to cover the rest.
            float left = pts[0], top = pts[1], right = pts[0], bottom = pts[1];
            for (int i = 1; i < n; i++) {
                left = Math.min(left, pts[2 * i]);
                right = Math.max(right, pts[2 * i]);
                top = Math.min(top, pts[2 * i + 1]);
                bottom = Math.max(bottom, pts[2 * i + 1]);
            }
            // The box is written into rectF before the early return, so the caller gets it whether
            // or not the point is inside.
            rectF.set(left, top, right, bottom);
            if (x < left || x > right || y < top || y > bottom) {
                return false;
            }
            // 射线法: 向右的水平射线与各边相交次数为奇数则在区域内
            boolean inside = false;
            for (int i = 0, j = n - 1; i < n; j = i++) {
                float xi = pts[2 * i], yi = pts[2 * i + 1];
                float xj = pts[2 * j], yj = pts[2 * j + 1];
                // The division runs only when the edge straddles y, so yi and yj differ and it
                // never divides by zero. Example: for the square 0,0 10,0 10,10 0,10 and the point
                // (5,5), only edge (10,0)-(10,10) crosses to the right, at x=10, giving one
                // crossing, so inside is true.
                if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                    inside = !inside;
                }
            }
            return inside;
        }
    }
}
