// Stand-in for com.crystal:crystalrangeseekbar (not served): the change listener of
// CrystalRangeSeekbar, as SearcherFragment implements it.
package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Told the selected minimum and maximum each time either of them changes.
 */
public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
