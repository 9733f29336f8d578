/*
 * Part of the stand-in for svg-android (com.larvalabs.svgandroid, served by no registry): draws a
 * plain SVG document on a Picture. Handles svg (width, height, viewBox), g, rect, circle, ellipse,
 * polygon and path (M L C A Z, absolute and relative), with fill, stroke and stroke-width given as
 * attributes. defs and the like are not drawn.
 */
package com.larvalabs.svgandroid;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Draws less than svg-android's parser: the style and transform attributes, gradients, line and
 * polyline elements, and path commands other than M, L, C, A and Z are not applied or drawn.
 */
class SVGParser {

    private static final Set<String> HIDDEN = new HashSet<String>(Arrays.asList(
            "defs", "clipPath", "mask", "symbol", "linearGradient", "radialGradient", "pattern",
            "marker", "style", "title", "desc", "metadata"));

    /** Inherited presentation values of the element being read. */
    private static class Style {
        Integer fill = Color.BLACK;
        Integer stroke;
        float strokeWidth = 1;

        Style copy() {
            Style s = new Style();
            s.fill = fill;
            s.stroke = stroke;
            s.strokeWidth = strokeWidth;
            return s;
        }
    }

    private final ColorFilter mFillFilter;
    private final ColorFilter mStrokeFilter;
    private final ArrayDeque<Style> mStyles = new ArrayDeque<Style>();
    private Canvas mCanvas;

    SVGParser(ColorFilter fillFilter, ColorFilter strokeFilter) {
        mFillFilter = fillFilter;
        mStrokeFilter = strokeFilter;
    }

    SVG parse(InputStream in) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(in, null);
        Picture picture = new Picture();
        int hiddenDepth = 0;
        mStyles.push(new Style());
        for (int type = p.getEventType(); type != XmlPullParser.END_DOCUMENT; type = p.next()) {
            if (type == XmlPullParser.START_TAG) {
                String name = local(p.getName());
                if (hiddenDepth > 0 || HIDDEN.contains(name)) {
                    hiddenDepth++;
                    continue;
                }
                if ("svg".equals(name) && mCanvas == null) {
                    beginPicture(p, picture);
                } else if (mCanvas == null) {
                    continue;
                }
                Style style = mStyles.peek().copy();
                Map<String, String> attrs = attributes(p);
                // Opacity attributes such as fill-opacity are not read, so translucent fills and
                // strokes draw opaque; svg-android applies them.
                applyStyle(style, attrs);
                mStyles.push(style);
                mCanvas.save();
                drawShape(name, attrs, style);
            } else if (type == XmlPullParser.END_TAG) {
                if (hiddenDepth > 0) {
                    hiddenDepth--;
                } else if (mCanvas != null && mStyles.size() > 1) {
                    mStyles.pop();
                    mCanvas.restore();
                }
            }
        }
        if (mCanvas == null) {
            throw new IllegalArgumentException("no svg element");
        }
        picture.endRecording();
        return new SVG(picture);
    }

    private static String local(String name) {
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    /** Starts recording at the document's size, mapping the viewBox onto it. */
    private void beginPicture(XmlPullParser p, Picture picture) {
        float[] viewBox = null;
        String vb = p.getAttributeValue(null, "viewBox");
        if (vb != null) {
            viewBox = numbers(vb);
            if (viewBox.length < 4 || viewBox[2] <= 0 || viewBox[3] <= 0) {
                viewBox = null;
            }
        }
        float width = length(p.getAttributeValue(null, "width"), viewBox != null ? viewBox[2] : 100);
        float height = length(p.getAttributeValue(null, "height"), viewBox != null ? viewBox[3] : 100);
        mCanvas = picture.beginRecording(Math.max(1, Math.round(width)), Math.max(1, Math.round(height)));
        if (viewBox != null) {
            mCanvas.scale(width / viewBox[2], height / viewBox[3]);
            mCanvas.translate(-viewBox[0], -viewBox[1]);
        }
    }

    private static Map<String, String> attributes(XmlPullParser p) {
        Map<String, String> attrs = new HashMap<String, String>();
        for (int i = 0; i < p.getAttributeCount(); i++) {
            attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
        }
        return attrs;
    }

    private static void applyStyle(Style s, Map<String, String> a) {
        String v;
        if ((v = a.get("fill")) != null) {
            s.fill = "none".equals(v) ? null : color(v, s.fill);
        }
        if ((v = a.get("stroke")) != null) {
            s.stroke = "none".equals(v) ? null : color(v, s.stroke);
        }
        if ((v = a.get("stroke-width")) != null) {
            s.strokeWidth = length(v, s.strokeWidth);
        }
    }

    /** #rgb, #rrggbb, rgb(r, g, b) (numbers or percentages) or a colour name; else the fallback. */
    private static Integer color(String v, Integer fallback) {
        v = v.trim();
        try {
            if (v.startsWith("#") && v.length() == 4) {
                int r = Integer.parseInt(v.substring(1, 2), 16);
                int g = Integer.parseInt(v.substring(2, 3), 16);
                int b = Integer.parseInt(v.substring(3, 4), 16);
                return Color.rgb(r * 17, g * 17, b * 17);
            }
            if (v.startsWith("rgb(") && v.endsWith(")")) {
                String[] parts = v.substring(4, v.length() - 1).split(",");
                int[] c = new int[3];
                for (int i = 0; i < 3; i++) {
                    String part = parts[i].trim();
                    c[i] = part.endsWith("%")
                            ? Math.round(Float.parseFloat(part.substring(0, part.length() - 1)) * 2.55f)
                            : Math.round(Float.parseFloat(part));
                }
                return Color.rgb(c[0], c[1], c[2]);
            }
            return Color.parseColor(v);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The leading number of a length ("12", "12px", "0.5"); percentages and units are not scaled. */
    private static float length(String v, float fallback) {
        if (v == null) {
            return fallback;
        }
        float[] n = numbers(v);
        return n.length > 0 ? n[0] : fallback;
    }

    private void drawShape(String name, Map<String, String> a, Style s) {
        Path path = new Path();
        if ("rect".equals(name)) {
            float x = length(a.get("x"), 0), y = length(a.get("y"), 0);
            RectF r = new RectF(x, y, x + length(a.get("width"), 0), y + length(a.get("height"), 0));
            float rx = length(a.get("rx"), -1), ry = length(a.get("ry"), -1);
            if (rx < 0) {
                rx = Math.max(ry, 0);
            }
            if (ry < 0) {
                ry = rx;
            }
            path.addRoundRect(r, Math.min(rx, r.width() / 2), Math.min(ry, r.height() / 2), Path.Direction.CW);
        } else if ("circle".equals(name)) {
            path.addCircle(length(a.get("cx"), 0), length(a.get("cy"), 0), length(a.get("r"), 0), Path.Direction.CW);
        } else if ("ellipse".equals(name)) {
            float cx = length(a.get("cx"), 0), cy = length(a.get("cy"), 0);
            float rx = length(a.get("rx"), 0), ry = length(a.get("ry"), 0);
            path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
        } else if ("polygon".equals(name)) {
            float[] pts = numbers(a.get("points") != null ? a.get("points") : "");
            for (int i = 0; i + 1 < pts.length; i += 2) {
                if (i == 0) {
                    path.moveTo(pts[i], pts[i + 1]);
                } else {
                    path.lineTo(pts[i], pts[i + 1]);
                }
            }
            path.close();
        } else if ("path".equals(name)) {
            parsePath(a.get("d") != null ? a.get("d") : "", path);
        } else {
            // line, polyline and other elements draw nothing, though their fill and stroke still
            // pass to the elements inside them.
            return;
        }
        // As in SVG, an open path is filled too.
        if (s.fill != null) {
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setStyle(Paint.Style.FILL);
            fill.setColor(s.fill);
            fill.setColorFilter(mFillFilter);
            mCanvas.drawPath(path, fill);
        }
        if (s.stroke != null && s.strokeWidth > 0) {
            Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(s.strokeWidth);
            stroke.setColor(s.stroke);
            stroke.setColorFilter(mStrokeFilter);
            mCanvas.drawPath(path, stroke);
        }
    }

    /** The numbers of an attribute: "1,2 -3.5e1.5" gives 1, 2, -35, 0.5. */
    private static float[] numbers(String s) {
        float[] out = new float[8];
        int count = 0;
        int[] pos = { 0 };
        while (true) {
            Float f = nextNumber(s, pos);
            if (f == null) {
                break;
            }
            if (count == out.length) {
                out = Arrays.copyOf(out, count * 2);
            }
            out[count++] = f;
        }
        return Arrays.copyOf(out, count);
    }

    /** Reads the next number from pos[0] on, skipping separators; null at the end or at a letter. */
    private static Float nextNumber(String s, int[] pos) {
        int i = pos[0];
        int n = s.length();
        while (i < n && (s.charAt(i) == ',' || Character.isWhitespace(s.charAt(i)))) {
            i++;
        }
        int start = i;
        if (i < n && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
            i++;
        }
        boolean dot = false;
        boolean digits = false;
        while (i < n) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) {
                digits = true;
            } else if (c == '.' && !dot) {
                dot = true;
            } else {
                break;
            }
            i++;
        }
        if (!digits) {
            return null;
        }
        if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
            int e = i + 1;
            if (e < n && (s.charAt(e) == '-' || s.charAt(e) == '+')) {
                e++;
            }
            if (e < n && Character.isDigit(s.charAt(e))) {
                i = e;
                while (i < n && Character.isDigit(s.charAt(i))) {
                    i++;
                }
            }
        }
        pos[0] = i;
        return Float.parseFloat(s.substring(start, i));
    }

    /** Path data: commands M L C A Z in either case, with implicit repeats. */
    private static void parsePath(String d, Path path) {
        int[] pos = { 0 };
        int n = d.length();
        char cmd = 0;
        float x = 0, y = 0, startX = 0, startY = 0;
        while (true) {
            while (pos[0] < n && (d.charAt(pos[0]) == ',' || Character.isWhitespace(d.charAt(pos[0])))) {
                pos[0]++;
            }
            if (pos[0] >= n) {
                break;
            }
            char c = d.charAt(pos[0]);
            if (Character.isLetter(c) && c != 'e' && c != 'E') {
                cmd = c;
                pos[0]++;
            } else if (cmd == 0) {
                break;
            }
            char up = Character.toUpperCase(cmd);
            boolean rel = cmd != up;
            float ox = rel ? x : 0, oy = rel ? y : 0;
            if (up == 'Z') {
                path.close();
                x = startX;
                y = startY;
                cmd = 0;
                continue;
            }
            // Any other command, such as H, V or S, ends the path at that point; svg-android draws
            // H, V and S.
            int argc = up == 'C' ? 6 : up == 'A' ? 7 : 2;
            float[] v = new float[argc];
            for (int i = 0; i < argc; i++) {
                Float f = nextNumber(d, pos);
                if (f == null) {
                    return;
                }
                v[i] = f;
            }
            switch (up) {
                case 'M':
                    x = ox + v[0];
                    y = oy + v[1];
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    // Further pairs after a moveto are linetos.
                    cmd = rel ? 'l' : 'L';
                    break;
                case 'L':
                    x = ox + v[0];
                    y = oy + v[1];
                    path.lineTo(x, y);
                    break;
                case 'C':
                    path.cubicTo(ox + v[0], oy + v[1], ox + v[2], oy + v[3], ox + v[4], oy + v[5]);
                    x = ox + v[4];
                    y = oy + v[5];
                    break;
                case 'A':
                    arcTo(path, x, y, v[0], v[1], v[2], v[3] != 0, v[4] != 0, ox + v[5], oy + v[6]);
                    x = ox + v[5];
                    y = oy + v[6];
                    break;
                default:
                    return;
            }
        }
    }

    /** An elliptical arc in SVG's endpoint form, converted to centre form (SVG 1.1, F.6.5). */
    private static void arcTo(Path path, float x1, float y1, float rx, float ry, float angle,
            boolean largeArc, boolean sweep, float x2, float y2) {
        rx = Math.abs(rx);
        ry = Math.abs(ry);
        if (rx == 0 || ry == 0 || (x1 == x2 && y1 == y2)) {
            path.lineTo(x2, y2);
            return;
        }
        double phi = Math.toRadians(angle);
        double cos = Math.cos(phi), sin = Math.sin(phi);
        double dx = (x1 - x2) / 2.0, dy = (y1 - y2) / 2.0;
        double x1p = cos * dx + sin * dy, y1p = -sin * dx + cos * dy;
        double lambda = (x1p * x1p) / (rx * rx) + (y1p * y1p) / (ry * ry);
        if (lambda > 1) {
            rx *= Math.sqrt(lambda);
            ry *= Math.sqrt(lambda);
        }
        double num = rx * rx * ry * ry - rx * rx * y1p * y1p - ry * ry * x1p * x1p;
        double den = rx * rx * y1p * y1p + ry * ry * x1p * x1p;
        double coef = Math.sqrt(Math.max(0, num / den)) * (largeArc == sweep ? -1 : 1);
        double cxp = coef * rx * y1p / ry, cyp = -coef * ry * x1p / rx;
        double cx = cos * cxp - sin * cyp + (x1 + x2) / 2.0, cy = sin * cxp + cos * cyp + (y1 + y2) / 2.0;
        double start = Math.atan2((y1p - cyp) / ry, (x1p - cxp) / rx);
        double end = Math.atan2((-y1p - cyp) / ry, (-x1p - cxp) / rx);
        double sweepAngle = end - start;
        if (sweep && sweepAngle < 0) {
            sweepAngle += 2 * Math.PI;
        } else if (!sweep && sweepAngle > 0) {
            sweepAngle -= 2 * Math.PI;
        }
        // Cubic segments of at most 90 degrees on the unit circle, mapped onto the ellipse.
        int segments = (int) Math.ceil(Math.abs(sweepAngle) / (Math.PI / 2) - 1e-6);
        double step = sweepAngle / segments;
        double t = 4.0 / 3.0 * Math.tan(step / 4);
        double a1 = start;
        for (int i = 0; i < segments; i++) {
            double a2 = a1 + step;
            double[] pts = { Math.cos(a1) - t * Math.sin(a1), Math.sin(a1) + t * Math.cos(a1),
                    Math.cos(a2) + t * Math.sin(a2), Math.sin(a2) - t * Math.cos(a2), Math.cos(a2), Math.sin(a2) };
            float[] out = new float[6];
            for (int k = 0; k < 6; k += 2) {
                out[k] = (float) (cx + rx * cos * pts[k] - ry * sin * pts[k + 1]);
                out[k + 1] = (float) (cy + rx * sin * pts[k] + ry * cos * pts[k + 1]);
            }
            if (i == segments - 1) {
                out[4] = x2;
                out[5] = y2;
            }
            path.cubicTo(out[0], out[1], out[2], out[3], out[4], out[5]);
            a1 = a2;
        }
    }
}
