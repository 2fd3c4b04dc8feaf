package cn.nortedex.broker.ui.scrollgridview.model;

/**
 * The gravity of the grid view, describing the direction in which
 * its items are laid out.
 */
public enum Gravity {
    Top, Right
}
