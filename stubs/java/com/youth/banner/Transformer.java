// Stand-in for Transformer of the youth banner library (not served here): the page animation the
// app picks for Banner; Default is the pager's own slide.
package com.youth.banner;

public enum Transformer {
    Default
}
