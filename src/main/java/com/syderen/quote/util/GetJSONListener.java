package com.syderen.quote.util;

import java.util.ArrayList;

/**
*
* Interface for notifying finished/failed network requests.
*/
public interface GetJSONListener {

   /**
    * MainActivity treats a null or empty list as a failed request.
    */
   public void onRemoteCallComplete(ArrayList<String> quoteList);
   
}
