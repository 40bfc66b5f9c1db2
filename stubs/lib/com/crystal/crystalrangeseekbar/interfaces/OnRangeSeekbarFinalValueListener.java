// Stand-in for com.crystal:crystalrangeseekbar (not served): the final-value listener of
// CrystalRangeSeekbar, as SearcherFragment implements it.
package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Told the selected minimum and maximum when a drag of a thumb ends.
 */
public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
