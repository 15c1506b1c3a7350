package com.xk72.swing;

import java.awt.image.ImageFilter;

import javax.swing.Icon;

/**
 * An Icon that can produce a filtered copy of itself, such as a dimmed or recoloured variant.
 */
public interface FilterableIcon extends Icon {

    /**
     * Returns an Icon with the given filter applied.
     *
     * @param filter the filter to apply
     * @return An iconic representation of the image passed to this
     *         FilterableIcon filtered with the given filter
     */
    public Icon filter(ImageFilter filter);

}
