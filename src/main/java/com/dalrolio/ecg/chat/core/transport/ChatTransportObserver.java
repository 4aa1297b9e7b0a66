package com.dalrolio.ecg.chat.core.transport;

import java.util.Map;

/**
 * 通讯的监听接口
 * <p>
 *   在对服务器发送通讯命令，收到了服务器返回结果以后，调用此接口把结果返回<br/>
 *   <ul>
 *     <li>onServerResponse，服务器发回信息后的回调</li>
 *     <li>handle，SDK库内看下是否需要SDK内部进行处理</li>
 *     <li>onReceiveServerData，服务器成功返回信息后的回调</li>
 *     <li>onError，和服务器通讯过程中出错后的回调</li>
 *   </ul>
 * </p>
 * 
 */
public interface ChatTransportObserver {

  /**
   * 收到服务器端发送过来的信息后的回调。
   */
  void onServerResponse();

  /**
   * 是否由此监听处理服务器返回的信息。
   * 
   * @return true时，服务器数据交给onReceiveServerData；false时，由SDK内部处理。
   */
  boolean handle();

  /**
   * 收到服务器返回的数据后的回调。
   * 
   * @param serverData 服务器端返回的数据
   */
  void onReceiveServerData(Map<String, Object> serverData);

  /**
   * 和服务器通信出错的时候的回调。
   * 
   * @param errCode 出错的编号
   * @param errMessage 出错信息。
   */
  void onError(int errCode, String errMessage);
}
