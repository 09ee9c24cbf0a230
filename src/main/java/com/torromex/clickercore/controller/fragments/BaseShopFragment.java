package com.torromex.clickercore.controller.fragments;

/**
 * Base of the shop panel's pages. The kind (1 buildings, 2 power-ups, 3 bank, 4 market) is sent
 * to analytics when the page opens.
 */
public abstract class BaseShopFragment extends BaseFragment {

    public abstract int getShopKind();
}
