// Stand-in for Circle-Progress-View (com.github.jakob-grabner:Circle-Progress-View), NOT the
// library: which way the bar grows.
package at.grabner.circleprogress;

public enum Direction {
    CW,
    CCW
}
