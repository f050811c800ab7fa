/*
 * Groups two callback interfaces through which a fragment reports a page position and a visibility
 * flag; the goods variant also passes a Bundle.
 */
package com.selvatro.sample.ui.home;

import android.os.Bundle;

public class OnFragmentChangeLis {

    /**
     * fragment选择商品
     */
    public interface OnFragmentChangeLisGoods {
        void currPage(int position, Boolean isShow, Bundle bundle);
    }

    /**
     * fragment选择  页面类型
     */
    public interface OnFragmentChangeLisTab {
        void currPage(int position, Boolean isShow);
    }

}
