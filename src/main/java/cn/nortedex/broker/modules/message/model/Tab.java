/*
 * Holds one tab's label; RoundTab shows the text field on each tab view.
 */
package cn.nortedex.broker.modules.message.model;

public class Tab {

    public String text;

    public Tab(String text) {
        this.text = text;
    }
}
