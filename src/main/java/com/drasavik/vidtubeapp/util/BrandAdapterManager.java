/*
 * Picks one brand-specific adapter by asking a chain of static checks on brand.BrandAdapter, then
 * forwards either initialisation or a support query to that adapter. Both public methods repeat
 * the same selection, so a fresh adapter is built on every call and none is kept between init and
 * isSupported. The shared INSTANCE is created when the class loads.
 */
package com.drasavik.vidtubeapp.util;

import android.content.Context;

public class BrandAdapterManager {
    public static final BrandAdapterManager INSTANCE = new BrandAdapterManager();

    public static BrandAdapterManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Starts as the base adapter so a device matching none of the seven checks still gets an
        // object to call. The checks run in order and the first true one wins, so if two checks
        // could match, the earlier branch decides.
        brand.BrandAdapter widgetAdapter = new brand.BrandAdapter();
        if(brand.BrandAdapter.isFirstBrand()) {
            widgetAdapter = new brand.FirstBrandAdapter();
        } else if(brand.BrandAdapter.isSecondBrand()) {
            widgetAdapter = new brand.SecondBrandAdapter();
        }else if(brand.BrandAdapter.isThirdBrand()) {
            widgetAdapter = new brand.ThirdBrandAdapter();
        }else if(brand.BrandAdapter.isFourthBrand()) {
            widgetAdapter = new brand.FourthBrandAdapter();
        }else if(brand.BrandAdapter.isFifthBrand()) {
            widgetAdapter = new brand.FifthBrandAdapter();
        }else if(brand.BrandAdapter.isSixthBrand()) {
            widgetAdapter = new brand.SixthBrandAdapter();
        } else if(brand.BrandAdapter.isSeventhBrand()) {
            widgetAdapter = new brand.SeventhBrandAdapter();
        }
        // Calls the chosen adapter, which is the base adapter for an unmatched device.
        widgetAdapter.init(context);
    }

    public boolean isSupported(Context context) {
        // Uses the same selection as init. Keep the two chains in the same order, or the two calls
        // can reach different adapters on the same device.
        brand.BrandAdapter widgetAdapter = new brand.BrandAdapter();
        if(brand.BrandAdapter.isFirstBrand()) {
            widgetAdapter = new brand.FirstBrandAdapter();
        } else if(brand.BrandAdapter.isSecondBrand()) {
            widgetAdapter = new brand.SecondBrandAdapter();
        }else if(brand.BrandAdapter.isThirdBrand()) {
            widgetAdapter = new brand.ThirdBrandAdapter();
        }else if(brand.BrandAdapter.isFourthBrand()) {
            widgetAdapter = new brand.FourthBrandAdapter();
        }else if(brand.BrandAdapter.isFifthBrand()) {
            widgetAdapter = new brand.FifthBrandAdapter();
        }else if(brand.BrandAdapter.isSixthBrand()) {
            widgetAdapter = new brand.SixthBrandAdapter();
        }else if(brand.BrandAdapter.isSeventhBrand()) {
            widgetAdapter = new brand.SeventhBrandAdapter();
        }
        return widgetAdapter.isSupported(context);
    }
}
