package com.elvario.v1_6.event;

/**
 * <p><b>Pure RND framework for generic data distribution</b></p>
 * 
 * <p>Receiver of data events.</p>
 * 
 */
public interface DataListener
{
  /**
   * <p>generic distridution for data events</p>
   */  
  void onData(DataEvent event);
  
} // end DataListener
