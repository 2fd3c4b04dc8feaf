/*
 * Replacement for the calendar library com.ab.view.calendar, written for this app from its
 * callers: told the position of a tapped day cell of CalendarView.
 */
package com.ab.view.calendar;

public interface AbOnItemClickListener {
    void onClick(int position);
}
