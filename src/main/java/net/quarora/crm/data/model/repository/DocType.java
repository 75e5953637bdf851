/*
 * Maps a file-name suffix to a document category and the drawable icon for that category. Each
 * constant holds an icon resource id and the suffixes it matches, and ofType scans them to pick
 * the category for a suffix.
 */
package net.quarora.crm.data.model.repository;

import net.quarora.crm.R;

/**
 * 文件类型
 */
public enum  DocType {
    DPS(R.drawable.repository_doc_dps, new String[]{".dps"}),
    ET(R.drawable.repository_doc_et, new String[]{".et"}),
    EXCEL(R.drawable.repository_doc_excel, new String[]{".xls", ".xlsx", ".xlsm"}),
    IMAGE(R.drawable.repository_doc_image, new String[]{".png", ".jpg", ".jpeg", ".gif"}),
    RAR(R.drawable.repository_doc_rar, new String[]{".zip", ".rar", ".7z"}),
    PDF(R.drawable.repository_doc_pdf, new String[]{".pdf"}),
    POT(R.drawable.repository_doc_pot, new String[]{".pot"}),
    PPT(R.drawable.repository_doc_ppt, new String[]{".ppt", ".pptx", ".pps", ".ppsx"}),
    RTF(R.drawable.repository_doc_rtf, new String[]{".rtf"}),
    SRC(R.drawable.repository_doc_src, new String[]{".xml", ".java", ".html"}),
    TXT(R.drawable.repository_doc_txt, new String[]{".txt"}),
    /**
     * The empty suffix array means no suffix ever matches this constant; ofType returns it only as
     * the fallback.
     */
    UNKNOWN(R.drawable.repository_doc_unknown, new String[]{}),
    VSD(R.drawable.repository_doc_vsd, new String[]{".vsd"}),
    WORD(R.drawable.repository_doc_word, new String[]{".doc", ".docx"}),
    WPS(R.drawable.repository_doc_wps, new String[]{".wps"});


    /**
     * Holds the drawable resource id that getResId returns.
     */
    private int index;
    private String[] postfixes;
    private DocType(int index, String[] postfixes){
        this.index = index;
        this.postfixes = postfixes;
    }

    public int getResId(){
        return index;
    }

    /**
     * Scans constants in declaration order and compares each suffix ignoring case, so the leading
     * dot is required: ".XLSX" returns EXCEL, "xlsx" returns UNKNOWN. A null suffix throws
     * NullPointerException.
     */
    public static DocType ofType(String suffix){
        for (DocType field : DocType.values()) {
            for (String postfix : field.postfixes)
                if (suffix.equalsIgnoreCase(postfix)) {
                    return field;
                }
        }
        return DocType.UNKNOWN;
    }
}
