/*
 * A non-interactive SVG view used as a button. It looks up a text element and a background element
 * by id in the loaded document, sets the label text, and replaces the background fill with a
 * generated vertical gradient. Both changes need a loaded document and return quietly without one,
 * though setText still keeps the text in the field.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.util.AttributeSet;

import com.zenvotro.svggraphics.SVGView;

import svg.Alignment;
import svg.SvgColorUtil;
import svg.SvgElement;
import svg.SvgTextElement;

public class SVGButtonView extends SVGView {

    String text = "";

    public String
            textElementId = "text",
            backgroundElementId = "background";

    private String gradientId = "btn_fill_grad_021";
    private float gradientRatio = 0.5f;

    public SVGButtonView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        reset();
    }

    private String buildGradient(String bgColor, float ratio) {
        String color2 = SvgColorUtil.toHexColor(SvgColorUtil.shade(bgColor, ratio));
        // The gradient runs top to bottom with x fixed at 50%, with bgColor at both ends and the
        // shaded color at the middle stop; %% yields a literal percent sign in String.format.
        String rgns = String.format(
                "<linearGradient id=\"%s\" gradientUnits=\"userSpaceOnUse\" x1=\"50%%\" y1=\"0%%\" x2=\"50%%\" y2=\"100%%\">\n" +
                        "\t\t<stop  offset=\"0\" stop-color=\"%s\"/>\n" +
                        "\t\t<stop  offset=\"0.5\" stop-color=\"%s\" />\n" +
                        "\t\t<stop  offset=\"1\" stop-color=\"%s\" />\n\t</linearGradient>", gradientId, bgColor, color2, bgColor);
        return rgns;
    }

    public void reset() {
        panEnabled = false;
        zoomEnabled = false;
        fitToView = true;
        editable = false;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        if (document == null) return;
        SvgElement e = document.elementMap.findById(textElementId);
        // The element found by textElementId is cast to SvgTextElement, so that id must name a
        // text element.
        if (e != null) {
            ((SvgTextElement) e).text = text;
            ((SvgTextElement) e).setAlignment(Alignment.MiddleCenter);
            refresh();
        }
    }

    public void applyGradient(String bgColor) {
        applyGradientAt(bgColor, gradientRatio);
    }

    public void applyGradientAt(String bgColor, float ratio) {
        if (document == null) return;
        SvgElement e = document.elementMap.findById(backgroundElementId);
        if (e == null) return;

        SvgElement q = document.elementMap.findById(gradientId);
        // The old gradient with the same id is removed first, so the defs hold only one definition
        // for the url reference to resolve to.
        if (q != null) q.remove();
        document.getDefs().append(buildGradient(bgColor, ratio));
        e.setAttribute("fill", String.format("url(#%s)", gradientId));
        refresh();
    }
}
