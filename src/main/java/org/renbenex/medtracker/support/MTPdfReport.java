package org.renbenex.medtracker.support;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Base for PDF reports. Subclasses draw the pages in createPdf, and generatePdf saves the result.
 */
public abstract class MTPdfReport {

    protected String fileName = "report.pdf";

    /**
     * Builds the report and writes it to external storage.
     *
     * @param from
     *            data passed on to createPdf
     * @param days
     *            (numbers of days)
     * @return the file the report was written to, or null if it could not be saved
     */
    @SuppressLint("NewApi")
    @TargetApi(19)
    public File generatePdf(Object from, int days) {

        PdfDocument pdfDocument = new PdfDocument();

        // Subclasses must finish every page here, because writeTo only writes pages that are
        // already finished.
        createPdf(pdfDocument, from, days);

        // write the document content
        String targetPdf = Environment.getExternalStorageDirectory().toString();
        // Saved in the root of external storage under fileName, so reports with the same name
        // overwrite each other.
        File myPath = new File(targetPdf, fileName);

        try {
            FileOutputStream fos = new FileOutputStream(myPath);
            pdfDocument.writeTo(fos);
            pdfDocument.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            myPath.delete();
            return null;
        }
        return myPath;

    }

    /**
     * Each page started here must also be finished here. from and days are passed through
     * unchanged.
     */
    public abstract void createPdf(PdfDocument pdfDocument, Object from, int days);
}
