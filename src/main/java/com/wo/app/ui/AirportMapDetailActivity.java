/*
 * Shows one airport's map image and switches between an inside and an outside picture with two
 * toggle buttons. The airport's JSON object arrives as an intent string. Its ap_inpic or ap_outpic
 * field is appended to a fixed server path and handed to the bitmap manager together with the
 * image view and the loading dialog. The inside picture loads first.
 */
package com.wo.app.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.wo.app.R;
import com.wo.app.common.BitmapManager;
import com.wo.app.widget.MulitPointTouchListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机场平面图详细
 */
public class AirportMapDetailActivity extends BaseActivity {
    private JSONObject jsonObject;
    private Button frame_btn_in;
    private Button frame_btn_out;
    private ImageView img_view;
    private BitmapManager bmpManager;

    /**
     * Keeps exactly one button selected and reloads the matching picture. A JSON error while
     * reading the picture fields is swallowed, and the current image stays in place.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.frame_btn_in:
                        frame_btn_in.setSelected(true);
                        frame_btn_out.setSelected(false);
                        loadImage(0);
                        break;
                    case R.id.frame_btn_out:
                        frame_btn_in.setSelected(false);
                        frame_btn_out.setSelected(true);
                        loadImage(1);
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.airpoet_map_detail);

        // The placeholder bitmap is decoded here and given to the manager before the first load
        // below.
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(AirportMapDetailActivity.this.getResources(), R.drawable.widget_dface_loading));

        String mapList = getIntent().getStringExtra(AirportMapDetailActivity.class.getName());
        if (mapList == null) {
            finish();
        } else {
            try {
                jsonObject = new JSONObject(mapList);
                initView();
                // initView must come first, because loadImage writes into img_view, which is null
                // until then. If the JSON string is bad, neither call runs and the buttons get no
                // listeners.
                loadImage(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        img_view = (ImageView) findViewById(R.id.img_view);
        img_view.setOnTouchListener(new MulitPointTouchListener());

        frame_btn_in = (Button) findViewById(R.id.frame_btn_in);
        frame_btn_out = (Button) findViewById(R.id.frame_btn_out);

        frame_btn_in.setSelected(true);
        frame_btn_in.setOnClickListener(onClickListener);
        frame_btn_out.setOnClickListener(onClickListener);
    }

    /**
     * which is 0 for the inside picture and 1 for the outside one; any other value does nothing.
     * Both fields are read on every call, so a missing field throws even when only the other
     * picture is wanted.
     */
    private void loadImage(int which) throws JSONException {
        String ap_inpic = jsonObject.getString("ap_inpic");
        String ap_outpic = jsonObject.getString("ap_outpic");
        switch (which) {
            case 0:
                if (ap_inpic != null) {
                    bmpManager.loadBitmap("http://203.0.113.10/app/" + ap_inpic, img_view, loadingDialog);
                } else {//不显示任何图片
                    img_view.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (ap_outpic != null) {
                    bmpManager.loadBitmap("http://203.0.113.10/app/" + ap_outpic, img_view, loadingDialog);
                } else {//不显示任何图片
                    img_view.setVisibility(View.GONE);
                }
                break;
        }
    }

}
