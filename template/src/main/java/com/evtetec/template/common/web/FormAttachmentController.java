/*
 * Handles form attachments over HTTP: upload, upload progress, single and multi-file download,
 * listing and deletion. Uploads, lookups and deletes go through the attachment services, while
 * downloads copy blob content or files under a root path straight to the response in 2048-byte
 * chunks and then return a FileState rendered as JSON. Multi-file download first writes a
 * temporary zip under the store path, streams it and then deletes it. Listing groups attachments
 * by full file name, numbers repeats as versions in list order, and returns either the latest
 * version of each name or the earlier versions of one name.
 */
package com.evtetec.template.common.web;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.core.HorizonCore;
import com.evtetec.core.common.controller.SuperController;
import com.evtetec.db.module.StorageBlob;
import com.evtetec.exception.HorizonException;
import com.evtetec.file.entity.FileState;
import com.evtetec.file.entity.StorageAttachment;
import com.evtetec.file.service.IAttachmentService;
import com.evtetec.file.util.FileInfo;
import com.evtetec.profile.AppConfig;
import com.evtetec.template.common.entity.Progress;
import com.evtetec.template.common.entity.ShowAttachment;
import com.evtetec.template.common.service.IFormAttachmentService;
import com.evtetec.utils.SessionUtil;
import com.evtetec.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@Controller
@RequestMapping(value = "/horizon/template")
public class FormAttachmentController extends SuperController {

    @Autowired
    private CommonsMultipartResolver multipartResolver;

    @Autowired
    private IFormAttachmentService fileService;

    @Autowired
    private IAttachmentService attachmentService;

    /**
     * Used for the request charset, URL-encoding download names, the ISO byte conversion and zip
     * entry names.
     */
    private static final String ENCODING = "UTF-8";

    /**
     * 上传附件
     *
     * @param request  上传的请求
     * @param response 响应给客户端
     */
    @RequestMapping(value = "/formdata/uploadfile.wf")
    public void uploadFile(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String formDataId = request.getParameter("dataId");
        String userId = HorizonCore.USER_ID.value();
        String checkFileSize = request.getParameter("checkFileSize");
        // The cast requires the request to arrive already resolved as multipart; a plain request
        // fails here with ClassCastException.
        MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
        multiRequest.setCharacterEncoding(ENCODING);
        multipartResolver = new CommonsMultipartResolver(multiRequest.getSession().getServletContext());
        List<FileState> resultList = Lists.newArrayList();
        // When the request is not multipart, the empty list is rendered without the error entry
        // added below.
        if (multipartResolver.isMultipart(request)) {
            // 获取 MultipartHttpServletRequest 中所有的文件名
            final Iterator<String> iterator = multiRequest.getFileNames();
            final MultiValueMap<String, MultipartFile> multiValueMap = multiRequest.getMultiFileMap();
            String maxSize = "";
            // maxSize is read only when checkFileSize is exactly "true"; otherwise an empty string
            // goes to the service.
            if (null != checkFileSize && "true".equals(checkFileSize)) {
                maxSize = request.getParameter("maxSize");
            }
            resultList = attachmentService.uploadFile(userId, maxSize, formDataId, iterator, multiValueMap);
            // A null or empty service result is replaced by one error FileState, so the client
            // gets at least one entry to show.
            if (null == resultList || resultList.isEmpty()) {
                resultList = Lists.newArrayList();
                FileState fileState = new FileState();
                fileState.setState("error");
                fileState.setMessage("请确认附件是否存在");
                resultList.add(fileState);
            }
        }

        // The JSON is written by hand as text/html rather than returned through ResponseBody.
        response.setContentType("text/html;charset=utf-8");
        response.getWriter().print(renderJson(resultList));
    }

    /**
     * 获取上传进度
     */
    @ResponseBody
    @RequestMapping(value = "/formdata/progress.wf")
    public String uploadProgress(HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        Object status = SessionUtil.getAttribute(session, "upload_ps"); // the listener stores Progress as JSON text
        // With no progress stored in the session the reply is an empty JSON object.
        if (status == null) {
            return "{}";
        } else {
            return status.toString();
        }
    }

    /**
     * 附件下载
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     */
    @ResponseBody
    @RequestMapping(value = "/formdata/downloadfile.wf")
    public String downloadFile(HttpServletRequest request, HttpServletResponse response) {
        String fileId = request.getParameter("fileId");
        String path = request.getParameter("path");
        String state = "error";
        // 返回错误时的提示信息
        String message = "";
        // Starts true and is cleared once a path download has run, so the missing-fileId message
        // is set only when neither path nor fileId was given.
        boolean isUeditor = true;
        Map<String, String> result = null;
        // With a path, the editor-file branch streams the file and supplies state and message; an
        // IOException inside it surfaces as HorizonException and is not caught here.
        if (StringUtil.hasValue(path)) {
            result = baiduUeditorDownload(request, response, path);
            state = result.get("state");
            message = result.get("message");
            isUeditor = false;
        }

        // When both path and fileId are given, both downloads write to the same response and the
        // fileId result replaces the path state.
        if (StringUtil.hasValue(fileId)) {
            try {
                state = download(request, response, fileId);
            } catch (IOException e) {
                // On IOException the state keeps its earlier value and only the message changes.
                message = "下载失败!";
                e.printStackTrace();
            }
        } else if (isUeditor) {
            message = "参数:fileId is null or empty";
        }
        FileState fileState = new FileState();
        fileState.setFileId(fileId);
        fileState.setState(state);
        fileState.setMessage(message);
        return renderJson(fileState);
    }

    /**
     * 多文件下载
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     */
    @ResponseBody
    @RequestMapping(value = "/formdata/downloadMultiplefile.wf")
    public String downloadMultipleFile(HttpServletRequest request, HttpServletResponse response) {
        String fileId = request.getParameter("fileId");
        String state = "error";
        String message = "";
        // Here fileId may hold several IDs separated by semicolons; fileToZip splits them.
        if (StringUtil.hasValue(fileId)) {
            try {
                state = multipleFileDownload(request, response, fileId);
            } catch (IOException e) {
                message = "下载失败!";
                e.printStackTrace();
            }
        } else {
            message = "参数:fileId is null or empty";
        }
        FileState fileState = new FileState();
        fileState.setFileId(fileId);
        fileState.setState(state);
        fileState.setMessage(message);
        return renderJson(fileState);
    }

    /**
     * 根据附件ID下载附件
     */
    private String download(HttpServletRequest request, HttpServletResponse response, String fileId) throws IOException {
        // Returns error without touching the response when the attachment, its blob or the blob
        // content is missing, so the caller's JSON becomes the reply.
        String state = "error";
        String version = "";
        String param = request.getParameter("version");
        if (StringUtil.hasValue(param)) {
            // A version parameter of 3 becomes "(V3)", giving a name such as report(V3).pdf from
            // the name report and extension pdf.
            version = "(V" + param + ")";
        }
        StorageAttachment attachment = attachmentService.getFileInfo(fileId);
        if (null != attachment) {
            StorageBlob sb = attachment.getStorageBlob();
            if (sb != null && sb.getContent() != null) {
                String fileName = attachment.getFileName() + version + "." + attachment.getExtention();
                request.setCharacterEncoding(ENCODING);
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                // Headers are set before the output stream is written, since they cannot change
                // once the body is committed.
                response.setContentType("application/octet-stream; charset=UTF-8");
                response.setHeader("Content-disposition", "attachment;" + this.encodeFileName(request, fileName));
                // Content-Length comes from the stored file size, not from counting the bytes
                // streamed.
                response.setHeader("Content-Length", String.valueOf(attachment.getFileSize()));
                bis = new BufferedInputStream(sb.getContent());
                bos = new BufferedOutputStream(response.getOutputStream());
                byte[] buff = new byte[2048];
                int bytesRead;
                try {
                    while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
                        bos.write(buff, 0, bytesRead);
                    }
                } finally {
                    // Both streams are closed even if copying fails; closing bos flushes its last
                    // partial buffer to the client.
                    bis.close();
                    bos.close();
                }
                // Reached only after the whole blob has been copied without an IOException.
                state = "success";
            }
        }
        return state;
    }

    /**
     * 查询表单字段下的附件列表
     */
    @ResponseBody
    @RequestMapping(value = {"/formdata/attachments/list.wf"})
    public String findAttachmentsByObjectId(HttpServletRequest request) {
        String fullFileName = request.getParameter("fullFileName");
        String objectId = request.getParameter("formDataId");
        String fieldName = request.getParameter("fieldName");
        List<ShowAttachment> lstShowAttachments = fileService.findAttachments(objectId, fieldName);
        // Groups by full file name and stamps version numbers, see setVersion.
        Map<String, List<ShowAttachment>> temMap = this.setVersion(lstShowAttachments);
        List<ShowAttachment> result = Lists.newArrayList();
        if (StringUtil.hasValue(fullFileName)) {
            // This call removes the latest version from every group in temMap in place, so the
            // reply lists only the earlier versions of fullFileName.
            result = this.onlyDelMaxVersion(temMap);
            return renderJson(temMap.get(fullFileName));
        }
        // Without fullFileName the reply holds one entry per file name, its highest version.
        result = this.onlySaveMaxVersion(temMap);
        return renderJson(result);
    }

    /**
     * 删除附件
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     */
    @ResponseBody
    @RequestMapping(value = "/formdata/deletefile.wf")
    public String deleteFile(HttpServletRequest request, HttpServletResponse response) {
        String fileId = request.getParameter("fileId");
        String state = "error";
        String message = "";
        if (StringUtil.hasValue(fileId)) {
            // The state becomes success only when the service reports true; a failed delete of a
            // given id keeps an empty message.
            boolean isDeleted = fileService.deleteFile(fileId);
            if (isDeleted) {
                state = "success";
            }
        } else {
            message = "参数:fileId is null or empty";
        }
        FileState fileState = new FileState();
        fileState.setFileId(fileId);
        fileState.setState(state);
        fileState.setMessage(message);
        return renderJson(fileState);
    }

    /**
     * 处理文件名,防止乱码
     *
     * @param request  请求
     * @param fileName 文件名称
     * @return Content-Disposition中的文件名部分
     */
    private String encodeFileName(HttpServletRequest request, String fileName) {
        // Builds the filename part of Content-Disposition by User-Agent substring, checked in the
        // order msie, opera, safari, mozilla, so an agent containing both safari and mozilla takes
        // the safari branch.
        String userAgent = request.getHeader("User-Agent");
        String eFileName = "";
        try {
            // URLEncoder turns spaces into plus signs, so "a b.txt" becomes "a+b.txt" in every
            // branch except the safari one, which uses the raw name.
            String newFileName = URLEncoder.encode(fileName, ENCODING);
            if (StringUtil.hasValue(userAgent)) {
                userAgent = userAgent.toLowerCase();
                // IE浏览器
                if (userAgent.contains("msie")) {
                    eFileName = "filename=\"" + newFileName + "\"";
                }
                // Opera浏览器
                else if (userAgent.contains("opera")) {
                    eFileName = "filename*=UTF-8''" + newFileName;
                }
                // Safari浏览器，采用ISO编码的中文输出
                else if (userAgent.contains("safari")) {
                    // Reinterprets the UTF-8 bytes as ISO-8859-1 characters, so the header carries
                    // the name's raw UTF-8 byte sequence.
                    eFileName = "filename=\"" + new String(fileName.getBytes(ENCODING), "ISO8859-1") + "\"";
                }
                // FireFox浏览器
                else if (userAgent.contains("mozilla")) {
                    eFileName = "filename*=UTF-8''" + newFileName;
                } else {
                    eFileName = "filename=\"" + newFileName + "\"";
                }
            } else {
                // Without a User-Agent header the plain quoted, encoded name is used.
                eFileName = "filename=\"" + newFileName + "\"";
            }
        } catch (UnsupportedEncodingException e) {
            // In this case the method returns the empty string, leaving only "attachment;" in the
            // header.
            e.printStackTrace();
        }
        return eFileName;
    }

    /**
     * 下载百度编辑器中的文件
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     * @param path     文件路径
     */
    private Map<String, String> baiduUeditorDownload(HttpServletRequest request, HttpServletResponse response, String path) {
        // The root is the project path unless FileInfo reports a store path, which then takes its
        // place.
        String rootPath = HorizonCore.PROJECT_PATH.value();
        String message = "";
        Map<String, String> result = new HashMap<>();
        if (StringUtil.hasValue(FileInfo.getStorePath())) {
            rootPath = FileInfo.getStorePath();
        }
        if (null != path && !path.equals("")) {
            // 去掉路径中的参数
            if (path.indexOf("?") > -1) {
                // Drops any query string, so "/upload/a.png?t=1" resolves to "/upload/a.png" under
                // the root.
                path = path.substring(0, path.indexOf("?"));
            }
            File file = new File(rootPath + path);
            // 文件不存在
            if (!file.exists() && !file.isDirectory()) {
                logger.error("附件文件不存在（" + path + "）Not exist attachment file, path: " + path);
                message = "异常信息：附件文件不存在。";
                result.put("state", "error");
                result.put("message", message);
                return result;
            } else {
                try {
                    // 不允许访问根目录以外的文件
                    String rootCanonicalPath = new File(String.valueOf(rootPath)).getCanonicalPath();
                    // Refuses any path that resolves outside the root after canonicalization, e.g.
                    // root /data/store with path /../etc/x resolves to /data/etc/x and gets the
                    // same not-found reply; the root itself also fails because a separator must
                    // follow it.
                    if (!file.getCanonicalPath().startsWith(rootCanonicalPath + File.separator)) {
                        logger.error("附件文件不存在（" + path + "）Not exist attachment file, path: " + path);
                        message = "异常信息：附件文件不存在。";
                        result.put("state", "error");
                        result.put("message", message);
                        return result;
                    }
                    // 文件输入流
                    InputStream inputStream = new FileInputStream(file.getAbsoluteFile());
                    // 文件输出流
                    BufferedOutputStream bos = null;

                    // 取得文件名。
                    String fileName = req.getParameter("fileName");
                    // Falls back to the file's own name when no fileName parameter is supplied.
                    if (null == fileName || "".equals(fileName)) {
                        fileName = file.getName();
                    }
                    // 设置response的Header
                    response.setContentType("application/octet-stream; charset=UTF-8");
                    // Unlike encodeFileName, the name is put in quotes without any encoding.
                    response.addHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
                    response.addHeader("Accept-ranges", "bytes");

                    bos = new BufferedOutputStream(response.getOutputStream());
                    byte[] buff = new byte[2048];
                    int bytesRead;
                    try {
                        while (-1 != (bytesRead = inputStream.read(buff, 0, buff.length))) {
                            bos.write(buff, 0, bytesRead);
                        }
                    } finally {
                        inputStream.close();
                        bos.close();
                    }
                } catch (IOException e) {
                    // IO failures propagate as HorizonException instead of an error map, so
                    // downloadFile gets no state back.
                    throw new HorizonException("下载文件出错");
                }
            }
        }
        // Success is also reported when path is empty, though nothing is streamed then.
        result.put("state", "success");
        result.put("message", "");
        return result;
    }

    /**
     * 多文件下载
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     * @param fileId   文件ID
     */
    private String multipleFileDownload(HttpServletRequest request, HttpServletResponse response, String fileId) throws IOException {
        String formId = request.getParameter("formId");
        // The zip is built completely on disk before any header is set, so its size is known for
        // Content-Length.
        File zipFile = fileToZip(fileId, formId);
        FileInputStream fis = new FileInputStream(zipFile);
        BufferedInputStream zipIs = new BufferedInputStream(fis);
        try {
            response.setContentType("application/octet-stream; charset=UTF-8");
            // The download is named after formId, e.g. formId F1 yields F1.zip.
            response.setHeader("Content-disposition", "attachment;" + this.encodeFileName(request, formId + ".zip"));
            response.setHeader("Content-Length", String.valueOf(fis.getChannel().size()));
            BufferedOutputStream bos = new BufferedOutputStream(response.getOutputStream());
            byte[] buff = new byte[2048];
            int bytesRead;
            while (-1 != (bytesRead = zipIs.read(buff, 0, buff.length))) {
                bos.write(buff, 0, bytesRead);
            }
            bos.flush();
            zipIs.close();
            bos.close();
        } finally {
            // Closes the file stream and deletes the temporary zip whether or not streaming
            // succeeded.
            fis.close();
            zipFile.delete();
        }
        return "success";
    }

    private File fileToZip(String fileId, String formId) throws IOException {
        // Temporary zips are created directly in the configured store path.
        String path = AppConfig.get("horizon", "store.path");
        File baseDir = new File(path + File.separator).getCanonicalFile();
        // The random UUID keeps concurrent requests for the same formId from writing the same
        // file.
        File zipFile = new File(path + File.separator + formId + "_" + UUID.randomUUID() + ".zip");
        // formId is part of the file name, so a value containing ../ could place the zip
        // elsewhere; any location outside the store path is refused with IOException before the
        // file is created.
        if (!zipFile.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
            throw new IOException("Invalid formId: " + formId);
        }
        ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            zout.setEncoding(ENCODING);
            // A trailing semicolon is dropped first, so "a;b;" splits into ["a", "b"] rather than
            // ending with an empty ID.
            if (fileId.endsWith(";")) {
                fileId = fileId.substring(0, fileId.length() - 1);
            }
            List<String> fileIds = Splitter.on(";").trimResults().splitToList(fileId);
            for (String id : fileIds) {
                StorageAttachment attachment = attachmentService.getFileInfo(id);
                // IDs with no attachment or no blob content are skipped, so the zip can hold fewer
                // entries than IDs, or none.
                if (null != attachment) {
                    StorageBlob sb = attachment.getStorageBlob();
                    if (sb != null && sb.getContent() != null) {
                        String fileName = attachment.getFileName() + "." + attachment.getExtention();
                        // Entries are named fileName.extension, without the version suffix used by
                        // single downloads.
                        zout.putNextEntry(new ZipEntry(fileName));
                        BufferedInputStream bis = new BufferedInputStream(sb.getContent());
                        try {
                            byte[] buff = new byte[2048];
                            int bytesRead;
                            while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
                                zout.write(buff, 0, bytesRead);
                            }
                            zout.flush();
                            zout.closeEntry();
                        } finally {
                            bis.close();
                        }
                    }
                }
            }
        } finally {
            // Closing zout writes the zip's central directory; the file is not a complete archive
            // until then.
            zout.close();
        }
        return zipFile;
    }

    /**
     * Groups attachments by full file name in input order, and the n-th attachment with a name
     * gets version n; e.g. [a.doc, b.txt, a.doc] yields a.doc with versions 1 and 2 and b.txt with
     * version 1. Group order in the returned HashMap is unspecified.
     */
    private Map<String, List<ShowAttachment>> setVersion(List<ShowAttachment> lstShowAttachments) {
        Map<String, List<ShowAttachment>> temMap = Maps.newHashMap();
        for (ShowAttachment showAttachment : lstShowAttachments) {
            List<ShowAttachment> temAttachment;
            String fullFileName = showAttachment.getFullFileName();
            // 判断同名文件是否存在
            if (temMap.containsKey(fullFileName)) {
                List<ShowAttachment> old = temMap.get(fullFileName);
                showAttachment.setVersion(old.size() + 1);
                old.add(showAttachment);
                temMap.put(fullFileName, old);
            } else {
                temAttachment = Lists.newArrayList(showAttachment);
                showAttachment.setVersion(1);
                temMap.put(fullFileName, temAttachment);
            }
        }
        return temMap;
    }

    /**
     * 只保留最大版本号的附件
     *
     * @param tempMap 所有文件附件集合
     */
    private List<ShowAttachment> onlySaveMaxVersion(Map<String, List<ShowAttachment>> tempMap) {
        // Takes the last element of each group, which setVersion gave the highest version; groups
        // built by setVersion are never empty, so size - 1 is a valid index.
        List<ShowAttachment> result = Lists.newArrayList();
        for (Map.Entry<String, List<ShowAttachment>> entry : tempMap.entrySet()) {
            int size = entry.getValue().size();
            result.add(entry.getValue().get(size - 1));
        }
        return result;
    }

    /**
     * 删除当前最大版本号的文件
     *
     * @param tempMap 所有文件附件集合
     * @return 剔除最大值
     */
    private List<ShowAttachment> onlyDelMaxVersion(Map<String, List<ShowAttachment>> tempMap) {
        List<ShowAttachment> result = Lists.newArrayList();
        for (Map.Entry<String, List<ShowAttachment>> entry : tempMap.entrySet()) {
            int size = entry.getValue().size();
            List<ShowAttachment> temp = entry.getValue();
            // Removes the latest version from the map's own list, so the caller's map changes too;
            // a name with one version is left with an empty list.
            temp.remove(size - 1);
            result.addAll(temp);
        }
        return result;
    }
}
