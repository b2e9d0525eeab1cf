/*
 * Full-screen gallery of the image URLs in the "list" extra, opened at the "position" extra, with
 * an "n/total" counter. A ViewPager with PhotoPagerAdapter builds one PhotoView per page and loads
 * its URL with Glide. The page listener keeps the counter in step with the current page, and the
 * back button finishes the activity.
 */
package cn.fenvatec.app.workstation.note;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.fenvatec.app.R;

import com.github.chrisbanes.photoview.PhotoView;
import com.dalritec.core.base.BaseActivity;

import java.util.List;

import unnamed.ActivityViewModel;
import com.bumptech.glide.Glide;
import unnamed.PagerAdapterBase;

public class LookBigImageActivity extends BaseActivity<ActivityViewModel> {

    public ViewPager viewPager;
    public TextView numberText;
    public List<String> imageUrls;
    public int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarType(ToolbarType.HIDE);
        setContentView(R.layout.activity_look_big_image);
        setStatusBarColor(Color.parseColor("#000000"));

        numberText = findViewById(R.id.tv_num);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The position is zero-based and defaults to 0; the counter adds 1, so position 2 in a
        // list of 5 shows "3/5".
        position = getIntent().getIntExtra("position",0);
        imageUrls = getIntent().getStringArrayListExtra("list");
        numberText.setText(position+1 +"/" +imageUrls.size());

        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new PhotoPagerAdapter());
        // Keeps up to three pages on each side of the current one alive, so nearby images are not
        // rebuilt on each swipe.
        viewPager.setOffscreenPageLimit(3);
        // Set after the adapter, so the index refers to the loaded list.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                numberText.setText(position +1+ "/" +imageUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Reads the outer imageUrls list, so the page count always equals its size.
     */
    public class PhotoPagerAdapter extends PagerAdapterBase {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new PhotoView that is added to the container and returned as its
            // key; isViewFromObject matches it by identity and destroyItem removes it.
            PhotoView photoView = new PhotoView(container.getContext());
            Glide.with(LookBigImageActivity.this).load(imageUrls.get(position)).into(photoView);
            container.addView(photoView);
            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
