package app.adapter;

import android.support.v4.app.Fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.home.NfcTapFragment;
import app.home.TapBarcodeFragment;
import app.home.TapPagerFragment;
import app.home.VisualTapFragment;

/**
 * Adapter for TopUpTab
 */
public class TopUpPagerAdapter extends FragmentPagerAdapter
{
    /**
     * Read on every call. Changing it after pages exist shifts the position mapping but keeps the
     * cached fragments.
     */
    public boolean hasExtraTab;
    public TapPagerFragment tapPager;
    public NfcTapFragment nfcFragment;
    public TapBarcodeFragment barcodeFragment;
    public VisualTapFragment visualFragment;

    public TopUpPagerAdapter(final FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(final int pos)
    {
        // Without the extra tab, pos 0 maps to case 1, so the NfcTapFragment page is reachable
        // only when hasExtraTab is true.
        int correctedPos = hasExtraTab ? pos : pos + 1;
        switch (correctedPos) {
            case 0:
                // Created on first request and then reused for that position.
                if (nfcFragment == null) {
                    nfcFragment = new NfcTapFragment();
                }
                return nfcFragment;
            case 1:
                return getBarcodeFragment();

            case 2:
                if (visualFragment == null) {
                    visualFragment = new VisualTapFragment();
                }
                return visualFragment;
            default:
                return null;
        }
    }

    public TapBarcodeFragment getBarcodeFragment() {
        if (barcodeFragment == null) {
            TapBarcodeFragment fragment = new TapBarcodeFragment();
            // Copied only when the fragment is first created, so tapPager must be set
            // before that.
            fragment.pager = tapPager;
            barcodeFragment = fragment;
        }
        return barcodeFragment;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem(int): 3 pages map to cases 0 to 2, and 2 pages map to cases 1
        // and 2.
        return hasExtraTab ? 3 : 2;
    }
}
