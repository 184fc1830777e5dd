/*
 * Shows the product activation screen as a tabbed ViewPager with key entry, an optional PIN page,
 * an optional buy page and terms. A buy button appears only when purchasing is enabled and the app
 * is not yet activated. setupPages builds the pages from AppConfig flags and the stored activation
 * state, and creates an ActionResult helper whenever purchasing is enabled. onBuyClick and
 * launchPlayPurchase both start a purchase through that helper, and onDestroy releases it.
 */
package com.gallatec.qualera;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.helpers.AppConfig;
import app.helpers.BitmapLoader;
import app.helpers.BuyListener;
import app.helpers.ZoomOutPageTransformer;
import app.purchase.BuyKeyFragment;
import app.purchase.KeyFragment;
import app.purchase.OnlinePayment;
import app.purchase.PinFragment;
import app.purchase.TermsFragment;

import com.zenvotro.nicev.RoundButton;
import com.google.android.material.tabs.TabLayout;
import com.qualera.db.AppSettings;

import java.util.ArrayList;
import java.util.List;

import billing.ActionResult;

public class ProActActivity extends BaseActivity implements BuyListener {

  private TabLayout tabLayout;
  private ViewPager viewPager;
  private RoundButton buyButton;
  private View buyContainer;
  private ActionResult activationHelper;
  public int tabIndex = 0;

  //==========================//

  class PageAdapter extends FragmentPagerAdapter {

    /**
     * Parallel lists: the title at index i names the fragment at index i. addPage keeps them
     * aligned.
     */
    private final List fragments = new ArrayList<>();
    private final List titles = new ArrayList<>();

    public PageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    public void addPage(Fragment page, String title) {
        fragments.add(page);
        titles.add(title);
    }
  }

  private void setupPages(ViewPager viewPager) {
    // Page order is Key, then PIN if enabled, then the buy page if added, then T & C last. Tab
    // positions follow this order.
    PageAdapter adapter = new PageAdapter(getSupportFragmentManager());

    //----- Add Fragments ----//
    adapter.addPage(new KeyFragment(), "Key");

    if(AppConfig.pinEnabled) {
      adapter.addPage(new PinFragment(), "PIN");
    }

    // The two purchase branches are split on isActivated, so when purchasing is enabled exactly
    // one of them creates activationHelper.
    if(AppConfig.purchaseEnabled && AppSettings.getInstance().isActivated()) {
        activationHelper = new ActionResult(this);
        adapter.addPage(new BuyKeyFragment(), "Buy Activation Key");
    }

    if(AppConfig.purchaseEnabled && !AppSettings.getInstance().isActivated()) {
         activationHelper = new ActionResult(this);

        buyButton.setIcon(BitmapLoader.getTintedBitmap(this, R.drawable.ic_buy, Color.WHITE));
        buyButton.setFillColor(getResources().getColor(R.color.btnFillColor));
        buyButton.setRadiusRelativeSize(0.5f);
        buyButton.setIconGravity(3);
        buyButton.setText("Buy Activation Key");
        buyButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onBuyClick();
          }
        });
     }
     else {
        // The buy area is hidden when purchasing is disabled or the app is already activated.
        buyContainer.setVisibility(View.GONE);
     }

    adapter.addPage(new TermsFragment(), "T & C");
    viewPager.setAdapter(adapter);

  }

  @Override
  public String getScreenKey() {
    return "proact";
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pro_act);

    setupToolbar("Product Activation");

    viewPager = findViewById(R.id.viewPager);
    // buyButton and buyContainer must be looked up before setupPages, which configures or hides
    // them.
    buyButton = (RoundButton)findViewById(R.id.buyButton);
    buyContainer = findViewById(R.id.fcvBuyContainer);
    viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
    setupPages(viewPager);

    // Give the TabLayout the ViewPager
    tabLayout = findViewById(R.id.tabLayout);
    // setupWithViewPager reads the tab labels from the adapter's getPageTitle, so it runs after
    // setupPages has set the adapter.
    tabLayout.setupWithViewPager(viewPager);
  }

  @Override
  protected void onDestroy() {
    // Clears OnlinePayment's static context field when this screen is destroyed.
    OnlinePayment.appContext = null;
    // activationHelper exists only when purchase is enabled.
    if (activationHelper != null) activationHelper.release();
    super.onDestroy();
  }

  @Override
  public void onBuyClick() {
    // Uses activationHelper, which setupPages creates only when purchasing is enabled.
    activationHelper.startPurchase();
  }

  /**
   * The Google Play form of the Buy page starts the same purchase as the buy button.
   */
  public void launchPlayPurchase() {
    onBuyClick();
  }
}
