/*
 * Builds one PDF from a list of picture files, with one image per existing file, each re-encoded
 * as JPEG and scaled to fit the page. createPdf returns 1 on success and -1 when the list is null
 * or empty or when writing fails. setPicList replaces the list between calls.
 */
package yf.ble.smart.yfblesmartpen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PDFControl {
    private List<String> picPaths;
    private Context mContext;
    private String savePath;

    public void setPicList(List<String> pics) {
        this.picPaths = pics;
    }

    public PDFControl(List<String> pics, Context con) {
        picPaths = pics;
        mContext = con;

    }

    public int createPdf(String savepath, int maxwidth, int maxheight) {
        // With a null or empty list no file is created and the method returns -1.
        if (picPaths != null && picPaths.size() > 0) {
            File savePath = new File(savepath);
            Document doc = new Document();
            try {
                FileOutputStream fOut = new FileOutputStream(savePath);
                // The writer must be attached before doc.open, or nothing is written to the
                // stream.
                PdfWriter.getInstance(doc, fOut);
                doc.open();
                for (int count = 0; count < picPaths.size(); count++) {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    String path = picPaths.get(count);
                    File f = new File(path);
                    // Missing files are skipped without notice, so the PDF can hold fewer images
                    // than there are paths.
                    if (f.exists()) {
                        Bitmap bmap = BitmapFactory.decodeFile(path);
                        // Whatever format BitmapFactory decoded is handed to iText as JPEG bytes
                        // at quality 100.
                        bmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        Image myImg = Image.getInstance(os.toByteArray());
                        // Keeps the aspect ratio. Traced on a 595x842 page, a 1190x842 image takes
                        // the smaller factor 0.5 and becomes 595x421.
                        myImg.scaleToFit(doc.getPageSize().getWidth(), doc.getPageSize().getHeight());
                        Log.e("size", maxheight + "," + maxwidth);
                        myImg.setAlignment(Image.ALIGN_CENTER);

                        doc.add(myImg);

                    }
                }
                Log.e("pdf", doc.getPageSize().toString());
                return 1;
            } catch (DocumentException de) {
                Log.e("PDFCreator", "DocumentException:" + de);
            } catch (IOException e) {
                Log.e("PDFCreator", "ioException:" + e);
                return -1;
            } finally {
                // Closing finishes the PDF, and finally does it on both the success and the error
                // paths.
                doc.close();
            }
        }
        return -1;
    }
}
