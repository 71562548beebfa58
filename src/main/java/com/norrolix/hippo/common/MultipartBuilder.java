/*
 * Assembles a multipart/form-data body from named text, byte and file parts and streams it to an
 * OutputStream. Parts are kept in insertion order. getContentLength walks them, computing the same
 * boundary lines, disposition headers, CRLF separators and content sizes that writeTo emits, so
 * the length can be taken before writing as long as no part is added and no file changes in
 * between. getBoundary supplies the delimiter that the body uses and that a multipart content type
 * has to name.
 */
package com.norrolix.hippo.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Random;

public class MultipartBuilder {
    private Charset charset;
    private ArrayList<MultipartPart> parts;
    private String boundary;

    public MultipartBuilder(Charset charset){
        parts = new ArrayList<MultipartPart>();
        this.charset = charset;
        boundary = "BOUNDARY-";
        // Appends 15 random integers from 0 to 99 with no separator, so the digit run is 15 to 30
        // characters long; for example 7, 42 and 3 contribute 7423.
        for(int i=0; i<15; ++i){
            boundary += (new  Random()).nextInt(100);
        }
        boundary += "-BOUNDARY";
    }

    /**
     * 获取数据包总长度
     * @return 数据包总长度
     */
    public long getContentLength(){

        byte[] bndbytes = ("--"+boundary+"\r\n").getBytes(charset);
        long contentLength = 0;
        for(int i=0; i<parts.size(); ++i){
            MultipartPart part = parts.get(i);
            contentLength += (bndbytes.length);
            // Each part counts the opening delimiter, the disposition header, an optional filename
            // attribute, a blank-line separator, the content and a closing CRLF. With a boundary
            // of B bytes in a single-byte charset, a text part named a holding hi adds B+4, 40, 4,
            // 2 and 2 bytes.
            contentLength += ("content-disposition: form-data; name=\"" + part.name + "\"").getBytes(charset).length;
            if(part.filename != null)
                contentLength += ("; filename=\"" + part.filename + "\"").getBytes(charset).length;
            contentLength += ("\r\n\r\n").getBytes(charset).length;

            contentLength += part.content.getLength();

            contentLength += ("\r\n").getBytes(charset).length;
        }
        // The closing delimiter carries two extra hyphens, adding B+6 bytes, so the one-part
        // example totals 2B+58 bytes.
        contentLength += ("--" + boundary + "--\r\n").getBytes(charset).length;
        return contentLength;
    }

    public long writeTo(OutputStream stream) throws IOException {
        byte[] bndbytes = ("--" + boundary + "\r\n").getBytes(charset);
        // One copy buffer is shared by every file part written in this call.
        byte[] buffer = new byte[8196];
        long contentLength = 0;
        for(int i = 0; i<parts.size(); ++i){
            MultipartPart part = parts.get(i);
            stream.write(bndbytes);
            contentLength += (bndbytes.length);

            byte[] b = ("content-disposition: form-data; name=\"" + part.name + "\"").getBytes(charset);
            stream.write(b);
            contentLength += b.length;

            if(part.filename != null){
                b = ("; filename=\"" + part.filename + "\"").getBytes(charset);
                stream.write(b);
                contentLength += b.length;
            }
            b = ("\r\n\r\n").getBytes(charset);
            stream.write(b);
            contentLength += b.length;

            contentLength += part.content.writeTo(stream, buffer);

            b = ("\r\n").getBytes(charset);
            stream.write(b);
            contentLength += b.length;
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes(charset);
        stream.write(end);
        contentLength += end.length;
        return contentLength;
    }

    /**
     * 添加一个文件块
     * @param name 块名称
     * @param file 块文件内容
     */
    public void addFilePart(String name, File file){
        MultipartPart part = new MultipartPart();
        part.content = new FilePart(file);
        part.name = name;
        // Only the last path component is sent as the filename attribute; the file itself is read
        // when writeTo runs, not here.
        part.filename = file.getName();
        parts.add(part);
    }

    /**
     * 添加一个文本块
     * @param name 块名称
     * @param value 块文本内容
     */
    public void addTextPart(String name, String value){
        MultipartPart part = new MultipartPart();
        part.content = new ByteArrayPart(value.getBytes(charset));
        part.name = name;
        part.filename = null;
        parts.add(part);
    }

    public void addBytesPart(String name, byte[] value, String filename){
        MultipartPart part = new MultipartPart();
        part.content = new ByteArrayPart(value);
        part.name = name;
        // A null filename leaves out the filename attribute, so the part is written exactly like a
        // text part.
        part.filename = filename;
        parts.add(part);
    }

    public String getBoundary(){
        return boundary;
    }

    private interface PartContent {
        long getLength();
        long writeTo(OutputStream stream, byte[] buffer) throws IOException;
    }

    private class MultipartPart {
        public String name;  //块名称
        public String filename; //文件名称(当它为null时，表示是文本块)
        public PartContent content; //块内容
    }

    private class ByteArrayPart  implements PartContent{
        private byte[] data;

        public ByteArrayPart(byte[] data){
            this.data = data;
        }

        @Override
        public long getLength(){
            // A null array counts as an empty part and writes nothing.
            return this.data == null ? 0 : this.data.length;
        }

        @Override
        public long writeTo(OutputStream stream, byte[] buffer) throws IOException{
            if(this.data != null){
                stream.write(this.data, 0, this.data.length);
                return this.data.length;
            }
            return 0;
        }
    }

    private class FilePart implements PartContent {
        private File file;

        public FilePart(File file){
            this.file = file;
        }

        @Override
        public long getLength(){
            // A null or missing file counts as zero bytes.
            if(this.file == null || !file.exists())
                return 0;
            return file.length();
        }

        @Override
        public long writeTo(OutputStream stream, byte[] buffer) throws IOException{
            if(!this.file.exists() || !this.file.canRead())
                return 0;

            InputStream infStream = new FileInputStream(this.file);
            try {
                int nread = 0;
                // Copies in chunks of up to the buffer length until read reports end of file, then
                // flushes the target stream once per file.
                while((nread = infStream.read(buffer, 0, buffer.length)) > 0){
                    stream.write(buffer, 0, nread);
                }
                stream.flush();
            } finally {
                infStream.close();
            }

            // Returns the file length as reported after the copy, the same source getLength uses.
            return this.file.length();
        }
    }
}
