/*
 * A Runnable that downloads a newline-separated text list over HTTP and hands each line matching
 * the current version on android to SetConst for parsing. Whether the download succeeds or fails,
 * it then applies the SP settings: an optional automatic check, and a reset of SP 2 to 0 for a few
 * phone models matched by name.
 */
package game.app;

import constant.SetConst;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import library.util.SystemUtil;

import system.CLog;
import system.Platform;

// version checker
class GamePlayStateVersionChecker implements Runnable{
	final GamePlayState gamePlayState;
	GamePlayStateVersionChecker(GamePlayState state){
		gamePlayState = state;
	}
	public void run(){
		HttpURLConnection httpurlconnection = null;
		try{
			URL url = new URL("http://mservice.cardgame.example/mservice.html");
			httpurlconnection = (HttpURLConnection)url.openConnection();
			// The response code itself is discarded; an HTTP error surfaces as an exception from
			// getInputStream and lands in the catch below.
			httpurlconnection.getResponseCode();
			InputStream in = httpurlconnection.getInputStream();
			byte[] data = SystemUtil.getByteFromStream(in);
			in.close();
			String datastr = new String(data, 0, data.length, "UTF-8");
			String []versionTextArray = datastr.split("\n");
			String ver = Platform.getCurrentVersion();
			if(versionTextArray!=null && versionTextArray.length>0){
				for(int i=0;i<versionTextArray.length;i++){
					CLog.i(i+"-->"+versionTextArray[i]);
					if(versionTextArray[i]==null){
						continue;
					}
					// Fields are split on '|' and need at least three, with the first equal to the
					// current version and the second exactly "android"; e.g. "1.0|android|x"
					// passes for version 1.0.
					String textArray[] = versionTextArray[i].trim().split("\\|");
					if(textArray==null||textArray.length<3||textArray[0]==null){
						continue;
					}
					if(textArray[0].equals(ver)){
						if(textArray[1]==null||!textArray[1].equals("android")){
							continue;
						}
						SetConst.getInstance().parseData(textArray);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(httpurlconnection != null){
				httpurlconnection.disconnect();
			}
			if(SetConst.getInstance().isAutoCheckSP){
				Platform.checkSP();
			}
			if(Platform.getSP() == 2){
				String mobile = Platform.getPhoneModel();
				if("HTC M8t".equals(mobile)||"HTC Butterfly".equals(mobile)||mobile.startsWith("HTC One")){
					Platform.setSP(0);
					if(!SetConst.getInstance().isSupportIBei){
						SetConst.getInstance().isShowRecharge = false;
					}
				}
			}
		}
	}
}
