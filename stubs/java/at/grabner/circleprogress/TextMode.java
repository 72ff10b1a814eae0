// Stand-in for Circle-Progress-View (com.github.jakob-grabner:Circle-Progress-View), NOT the
// library: what the centre text shows.
package at.grabner.circleprogress;

public enum TextMode {
    /** the text set with setText */
    TEXT,
    /** value / max value in percent */
    PERCENT,
    /** the value */
    VALUE
}
