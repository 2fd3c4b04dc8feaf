/*
 * Chooses which side areas of a title bar show: only left, only right, both or neither.
 */
package cn.nortedex.common.style;

/**
 * 标题栏两侧按钮的显示方式
 */
public enum TitleStyle {
    LEFT, RIGHT, BOTH, NEITHER
}
