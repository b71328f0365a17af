/*
 * Streams a list of string rows to the HTTP response as a downloadable legacy .xls workbook built
 * with Apache POI HSSF. exportExcel resets the response, sets the download headers, builds one
 * sheet with a bold, centred header row and bordered data rows below it, then writes the workbook
 * to the response stream and closes it. initStyle only fills in the two cell styles that
 * exportExcel creates, so it has to run before any cell is styled.
 */
package com.evtetec.template.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExportExcelUtil {
    
    /**
     * Each element of contents must be a String[] with at least heads.length entries. Extra
     * entries are ignored, and a shorter array throws ArrayIndexOutOfBoundsException at the
     * missing column.
     */
    public static void exportExcel(String[] heads,List contents,String filename,HttpServletResponse response) throws IOException{
        //设置excel
        response.reset(); //清除buffer缓存
        //指定内容类型和下载的文件名
        response.setContentType("application/vnd.ms-excel");
        // The GB2312 bytes of the name are reinterpreted one-to-one as ISO-8859-1 characters, so
        // the header carries the raw GB2312 bytes, and a client decoding it as GB2312 sees the
        // original characters. The reset above must come first, because it would also clear this
        // header.
        response.addHeader("Content-Disposition",
                "attachment; filename=" + new String( filename.getBytes("GB2312"),"ISO-8859-1") + ".xls");
        //产生Workbook对象
        HSSFWorkbook workbook = new HSSFWorkbook();
        //产生工作表对象
        HSSFSheet sheet = workbook.createSheet(filename);
        //初始化样式
        HSSFCellStyle colTitleStyle = workbook.createCellStyle();  //分类格式
        // Both styles belong to this workbook, since a POI cell style can only be applied to cells
        // of the workbook that created it.
        HSSFCellStyle contentStyle = workbook.createCellStyle();  //内容显示格式
        // initStyle fills in these style objects, so every cell styled below picks up its borders,
        // alignment and font.
        initStyle(workbook,sheet,colTitleStyle,contentStyle);
        
        //产生第一行
        HSSFRow row = sheet.createRow(0);
        // The header count decides the number of columns in every data row, not the length of each
        // row array.
        int headCount = heads.length;
        int contentCount = contents.size();
        
        //填充标题行
        for(int k=0;k<headCount;k++){
            //创建第一行第k列
            HSSFCell cell = row.createCell(k);
            //创建一个内容对象
            HSSFRichTextString text = new HSSFRichTextString(heads[k]);
            //填充内容
            cell.setCellValue(text);
            // 填充格式样式
            cell.setCellStyle(colTitleStyle);
        }
       //数据行
        int rowIndex = 0;
        //循环拿到每行的内容
        for(int i=0;i<contentCount;i++){
             //从集合中得到对象的引用
            String[] rowValues = (String[])contents.get(i); //每行的内容数组
             //创建表格中的一行
            row = sheet.createRow(rowIndex+1);
            //循环拿到每行的每个单元格
            for(int j=0;j<headCount;j++){
                //在每一行创建一个表格列
                HSSFCell cell = row.createCell(j); //j列
                //rowValues[j]是每列的内容
                if(rowValues[j] == null || rowValues[j].equals("null"))
                    rowValues[j] = "";
                //每个单元格的内容对象
                HSSFRichTextString text_value = new HSSFRichTextString(rowValues[j]);
                //填充内容
                cell.setCellValue(text_value);
                // Null values and the literal text "null" were replaced with "" above, and that
                // change is written back into the caller's row array.
                cell.setCellStyle(contentStyle);
            }
            // rowIndex always equals i after this step, so data row i lands on sheet row i+1,
            // below the header in row 0.
            rowIndex ++; //创建每行的下一行
         }  
        
        //输出流
        OutputStream os = response.getOutputStream();
        //从内存中写入到输出流
        workbook.write(os);
        // Closing the servlet output stream commits the response, so nothing more can be written
        // to it after this call returns.
        os.close();//关闭流
    }
    
    //初始化样式
    private static void initStyle(HSSFWorkbook workBook,HSSFSheet sheet,HSSFCellStyle colTitleStyle,HSSFCellStyle contentStyle){
        //分类字体
        HSSFFont colTitleFont = workBook.createFont();  //创建一个字体对象
        // This bold font is attached only to the header style, so data cells keep the workbook's
        // default font.
        colTitleFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD); //设置字体加粗
        
        //分类字体样式
        colTitleStyle.setBorderTop(HSSFCellStyle.BORDER_THIN); //设置单元格的上下左右边框样式
        colTitleStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);  
        colTitleStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        colTitleStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
        //设置垂直居中HSSFCellStyle.VERTICAL_CENTER
        colTitleStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        //设置水平居中HSSFCellStyle.ALIGN_CENTER
        colTitleStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        // Header cells get thin borders on all four sides and are centred both ways.
        colTitleStyle.setFont(colTitleFont);  //设置单元格字体
        
        //单元格样式
        // 设置单元格的边框  
        contentStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);  
        contentStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);  
        contentStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);  
        // Data cells get the same thin borders but are left-aligned, so long text starts at the
        // cell edge instead of spreading from the centre.
        contentStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);  
        //设置垂直居中HSSFCellStyle.VERTICAL_CENTER
        contentStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        //设置水平居左HSSFCellStyle.ALIGN_LEFT
        contentStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);  
        
    }
   
    
}
