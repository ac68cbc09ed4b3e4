/* Stand-in for the Facebook SDK's game request dialog (a type that santa.pop holds a field of). */
package com.facebook.share.widget;

public class GameRequestDialog {
}
