/*
 * Counts live HTTP sessions as a servlet listener, incrementing on creation and decrementing on
 * destruction without going below zero. It also keeps each creation event in a static map keyed by
 * session id.
 */
package taldedex;

import java.util.HashMap;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class  SessionCounter implements HttpSessionListener
{
  private static int activeSessions = 0;
  private static HashMap hm=new HashMap();
  public SessionCounter()
  {
  }

  public void sessionCreated(HttpSessionEvent se)
  {
    activeSessions++;
    hm.put(se.getSession().getId(), se);
  }

  public void sessionDestroyed(HttpSessionEvent se)
  {
    if(activeSessions > 0) activeSessions--;
    hm.remove(se.getSession().getId());
  }
  public static int getActiveSessions()
  {
    return activeSessions;
  }

}
