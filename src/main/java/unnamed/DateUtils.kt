package unnamed

import java.util.Calendar

/**
 * Bounds of the time ranges, in epoch seconds (the unit of the stored post times), read afresh on
 * each access; and the one mapping of TimeRangeDialog's positions onto the three query forms.
 */
object DateUtils {
    private fun startOf(vararg fields: Int, shift: (Calendar) -> Unit): Long {
        val c = Calendar.getInstance()
        shift(c)
        for (f in fields) c.set(f, c.getActualMinimum(f))
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        return c.timeInMillis / 1000
    }

    private fun weekStart(weeksAgo: Int): Long = startOf {
        it.add(Calendar.WEEK_OF_YEAR, -weeksAgo)
        it.set(Calendar.DAY_OF_WEEK, it.firstDayOfWeek)
    }

    private fun monthStart(monthsAgo: Int) = startOf(Calendar.DAY_OF_MONTH) { it.add(Calendar.MONTH, -monthsAgo) }

    private fun yearStart(yearsAgo: Int) = startOf(Calendar.DAY_OF_YEAR) { it.add(Calendar.YEAR, -yearsAgo) }

    /** The start of this week (seconds, despite the name). */
    val weekStartMillis: Long get() = weekStart(0)

    /** Last week: its start and the start of this week. */
    val weekRange: LongArray get() = longArrayOf(weekStart(1), weekStart(0))

    val thisMonthStart: Long get() = monthStart(0)
    val lastMonthStart: Long get() = monthStart(1)
    val thisYearStart: Long get() = yearStart(0)
    val lastYearStart: Long get() = yearStart(1)
    val twoYearsAgoStart: Long get() = yearStart(2)
    val threeYearsAgoStart: Long get() = yearStart(3)
    val fourYearsAgoStart: Long get() = yearStart(4)

    /**
     * Runs the query form for a TimeRangeDialog position: 0 (last 24 hours) takes the current
     * second, 1..9 take [from, to) bounds, any other position (10, all time) takes none.
     */
    fun <T> byRange(position: Int, last24h: (Long) -> T, inRange: (Long, Long) -> T, all: () -> T): T {
        val now = Calendar.getInstance().time.time / 1000
        return when (position) {
            0 -> last24h(now)
            1 -> inRange(weekStartMillis, now)
            2 -> weekRange.let { inRange(it[0], it[1]) }
            3 -> inRange(thisMonthStart, now)
            4 -> inRange(lastMonthStart, thisMonthStart)
            5 -> inRange(thisYearStart, now)
            6 -> inRange(lastYearStart, thisYearStart)
            7 -> inRange(twoYearsAgoStart, lastYearStart)
            8 -> inRange(threeYearsAgoStart, twoYearsAgoStart)
            9 -> inRange(fourYearsAgoStart, threeYearsAgoStart)
            else -> all()
        }
    }

    /** "5 minutes ago" and the like, for a time in epoch milliseconds. */
    fun timeAgo(millis: Long): String =
        android.text.format.DateUtils.getRelativeTimeSpanString(millis).toString()
}
