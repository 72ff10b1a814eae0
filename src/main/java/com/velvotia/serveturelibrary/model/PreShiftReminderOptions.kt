package com.velvotia.serveturelibrary.model

/**
 * How long before a shift its reminder comes, as the settings spinner offers it; the value
 * (minutes) is what is stored under "pre_shift_reminder_minutes".
 */
object PreShiftReminderOptions {

    class PreShiftReminderItem(val title: String, val value: Int)

    val options: List<PreShiftReminderItem> = listOf(
        PreShiftReminderItem("15 min", 15),
        PreShiftReminderItem("30 min", 30),
        PreShiftReminderItem("1 hour", 60),
        PreShiftReminderItem("2 hours", 120),
        PreShiftReminderItem("4 hours", 240),
        PreShiftReminderItem("8 hours", 480),
        PreShiftReminderItem("1 day", 1440)
    )
}
