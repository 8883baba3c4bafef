package com.cyrivia.otc;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyrivia.otc.bean.Evidence;
import com.ok.coin.R;

/**
 * Full-screen preview of one evidence image (extra "intentEvidenceImg" from EvidenceItemAdapter).
 * A tap closes it.
 */
public class ImgPreViewActivity extends BaseActivity {
    private ImageView ivPreview;
    private Evidence evidence;

    @Override
    public int initLayoutID() {
        return R.layout.activity_img_preview;
    }

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {
        evidence = getIntent().getParcelableExtra("intentEvidenceImg");
    }

    @Override
    public void initViews() {
        ivPreview = getViewById(R.id.ivPreview);
    }

    @Override
    public void initData() {
        // A missing or unreadable file leaves the view empty, as the thumbnail does.
        if (evidence != null && evidence.getEviPath() != null) {
            ivPreview.setImageBitmap(BitmapFactory.decodeFile(evidence.getEviPath()));
        }
    }

    @Override
    public void initListeners() {
        ivPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
