/*
 * Declares an empty deprecated class with no fields or methods.
 */
package net.quarora.crm.ui.schedule.model;

@Deprecated
public class ScheduleDataModel {
}
