package com.telrivik.android.app.offers;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telrivik.android.R;

public class OffersFragment$$ViewBinder<T extends OffersFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.newsCounterTV, "field 'newsCounterTV'");
    target.newsCounterTV = finder.castView(view, R.id.newsCounterTV, "field 'newsCounterTV'");
    view = finder.findRequiredView(source, R.id.newsCounterRL, "field 'newsCounterRL'");
    target.newsCounterRL = finder.castView(view, R.id.newsCounterRL, "field 'newsCounterRL'");
    view = finder.findRequiredView(source, R.id.coursesCounterTV, "field 'coursesCounterTV'");
    target.coursesCounterTV = finder.castView(view, R.id.coursesCounterTV, "field 'coursesCounterTV'");
    view = finder.findRequiredView(source, R.id.coursesCounterRL, "field 'coursesCounterRL'");
    target.coursesCounterRL = finder.castView(view, R.id.coursesCounterRL, "field 'coursesCounterRL'");
    view = finder.findRequiredView(source, R.id.productCounterTV, "field 'productCounterTV'");
    target.productCounterTV = finder.castView(view, R.id.productCounterTV, "field 'productCounterTV'");
    view = finder.findRequiredView(source, R.id.productsCounterRL, "field 'productsCounterRL'");
    target.productsCounterRL = finder.castView(view, R.id.productsCounterRL, "field 'productsCounterRL'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.news, "method 'onNewsClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onNewsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.products, "method 'onProducts'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onProducts();
      }
    });
    view = finder.findRequiredView(source, R.id.courses, "method 'onCoursesClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onCoursesClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.newsCounterTV = null;
    target.newsCounterRL = null;
    target.coursesCounterTV = null;
    target.coursesCounterRL = null;
    target.productCounterTV = null;
    target.productsCounterRL = null;
    target.viewPager = null;
  }
}
