// Stand-in for bga-qrcode's cn.bingoogolapple.qrcode.zbar.ZBarView: the scanning view; QRCodeView opens the camera and decodes with ZXing core.
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZBarView extends QRCodeView {

    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
