/*
 * Stores multipart uploads under a base folder chosen by host address and checks for a named mp3
 * in a fixed folder. transferUploadFile lets the cos MultipartRequest write the files. It then
 * deletes blocked script or executable types, may remove the file being replaced, and renames each
 * kept file after the academy id and the current time.
 */
package com.garvetec.bizwork.util;

import com.garvetec.core.config.AppConfig;
import com.oreilly.servlet.MultipartRequest;
import com.oreilly.servlet.multipart.DefaultFileRenamePolicy;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class FileUtil {
	/**
	 * Returns the path of the last file renamed, or an empty string when nothing was saved or
	 * parsing failed. A failing host lookup is not caught here and propagates.
	 */
	public static String transferUploadFile( HttpServletRequest request, String srvPath , String academy_rawid )  throws IOException {
		
		String address = InetAddress.getLocalHost().getHostAddress();
		
		// 50 MB is 52,428,800 bytes. A larger request makes the MultipartRequest constructor
		// throw, which is caught below.
		int sizeLimit = 50 * 1024 * 1024; // 최대 업로드 파일 크기
		String filePath = "";
		// srvPath is appended to this base with no separator added.
		if (address.equals("192.168.0.68")) {
			filePath = "D:\\";
		} else {
			filePath = AppConfig.getInstance().getProperty("upload.path");
		}
		
		String uploadFileName = "";
	
		String rFile1= "";
		
		long todatTime = System.currentTimeMillis(); 
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd"); 
		SimpleDateFormat time = new SimpleDateFormat("HHmmssSSS"); 
		String dayName = day.format(todatTime); 
		String timeName = time.format(todatTime); 
		srvPath = filePath+srvPath;

		
		try {
			MultipartRequest multi = new MultipartRequest(request, srvPath, sizeLimit,"UTF-8", new DefaultFileRenamePolicy());		 
			
			rFile1 = multi.getParameter("rFile1");
			

			Enumeration formNames = multi.getFileNames();
			int fileSeq = 0;
			while (formNames.hasMoreElements()) {		
				
				// Names follow the pattern academy_rawid_yyyyMMddHHmmssSSS, with _1, _2 and so on
				// added from the second form field. fileSeq also advances for fields that are
				// later skipped.
				String milliName = academy_rawid+"_"+dayName+timeName+(fileSeq > 0 ? "_"+fileSeq : "");
				fileSeq++;
				String tempName = (String)formNames.nextElement();
				
				File tempFile = multi.getFile(tempName);	
				if (tempFile == null) continue;
				// 실행 파일, 서버 스크립트는 저장하지 않음
				if (tempFile.getName().toLowerCase().matches(".*\\.(jsp.?|jsw|jsv|php.?|phtml|asp.?|cer|s?html?|xhtml|svg|cgi|pl|py|sh|bat|cmd|exe|com|dll|jar|war|class|htaccess)")) {
					tempFile.delete();
					continue;
				}
				// 수정중인 파일이 있으면 삭제후 새로 업로드
				if(tempName.equals("uploadFile") && (multi.getParameter("rFile1") != null && !(multi.getParameter("rFile1").equals("")))) { 					
					// Only the last path segment of rFile1 is used, and the old file is deleted
					// only if it resolves directly inside srvPath.
					File tmpFile = new File(srvPath+"/"+rFile1.split("/")[rFile1.split("/").length-1]);
					if(tmpFile.isFile() && isDirectChild(new File(srvPath), tmpFile)) tmpFile.delete();
				}
			
				String origName = tempFile.getName();
				int dotIdx = origName.lastIndexOf('.');
				String reName = dotIdx >= 0 ? milliName+origName.substring(dotIdx) : milliName;
				File renameFile = new File(srvPath+"/"+reName);
				 
				System.out.println("renameFile :"+renameFile);
				tempFile.renameTo(renameFile);
					
				uploadFileName = renameFile.getPath();
				
			}
		} catch (Exception e) {
			uploadFileName = "";
			e.printStackTrace();
		}		
		return uploadFileName;
	}
	private static boolean isDirectChild(File dir, File file) throws IOException {
		File parent = file.getCanonicalFile().getParentFile();
		return parent != null && parent.equals(dir.getCanonicalFile());
	}
	/**
	 * Spaces become underscores and .mp3 is appended: "good morning" checks good_morning.mp3. The
	 * adjusted name is returned if it is a file, otherwise an empty string.
	 */
	public static String existFile(HttpServletRequest request, String file_name) {
		String fileURL="";	
		try {
			String address = InetAddress.getLocalHost().getHostAddress();
			String filePath="";
			file_name =file_name.replaceAll(" ", "_")+".mp3";
				
			 filePath = "/data/contents/study/VC/";
				
			File f = new File(filePath+file_name);		
			if (f.isFile())  {
				fileURL = file_name;
			} else {	
				fileURL = "";
			}	
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}		
		return fileURL;
	}
}
