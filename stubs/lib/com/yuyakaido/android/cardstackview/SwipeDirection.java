// Stand-in for com.yuyakaido.android:card-stack-view 1.x (not served): the direction a card
// leaves the stack in.
package com.yuyakaido.android.cardstackview;

/**
 * Direction of a swipe. Finger swipes are Left or Right; swipe(...) callers may pass any.
 */
public enum SwipeDirection {
    Left,
    Right,
    Top,
    Bottom
}
