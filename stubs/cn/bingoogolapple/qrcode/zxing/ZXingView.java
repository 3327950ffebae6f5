// Stand-in for bga-qrcode's cn.bingoogolapple.qrcode.zxing.ZXingView: the scanning view; QRCodeView opens the camera and decodes with ZXing core.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
