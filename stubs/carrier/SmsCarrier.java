/*
 * STAND-IN: the phone's SMS radio and its carrier, which can't be had here. Not part of the MIDlet
 * and not packed into its jar; MicroEmulator loads it as a plug-in with --impl carrier.SmsCarrier.
 *
 * It serves the "sms" connection scheme and the push registry. A message is a file in a folder on
 * this machine, one folder for each number and port: CARRIER_DIR/NUMBER/PORT/. Settings (system
 * properties): carrier.dir, the folder (default: java.io.tmpdir/sms-carrier), and carrier.number,
 * this phone's own number (default: 5550100).
 */
package carrier;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.PushRegistryDelegate;

public class SmsCarrier extends ConnectorAdapter
  implements ImplementationInitialization, PushRegistryDelegate, Implementation
{

static File folder(String number, String port)
{
  File root=new File(System.getProperty("carrier.dir", System.getProperty("java.io.tmpdir")+"/sms-carrier"));
  return new File(new File(root, number), port);
}//METHOD

static String ownNumber()
{
  return System.getProperty("carrier.number", "5550100");
}//METHOD

public void registerImplementation(Map parameters)
{
  ImplFactory.registerGCF("sms", this);
  ImplFactory.register(PushRegistryDelegate.class, this);
}//METHOD

public void notifyMIDletStart()
{
}//METHOD

public void notifyMIDletDestroyed()
{
}//METHOD

public Connection open(String name, int mode, boolean timeouts)
{
  return new SmsConnection(name);
}//METHOD

/**
 * sms://:PORT for each port with a message waiting for this phone; this stand-in knows no other
 * push connections, so the flag changes nothing.
 */
public String[] listConnections(boolean available)
{
  Vector cons=new Vector();
  File[] ports=folder(ownNumber(), "").listFiles();

  for (int i=0; ports!=null && i<ports.length; ++i)
  {
    String[] waiting=ports[i].list();
    if (waiting!=null && waiting.length>0) cons.addElement("sms://:"+ports[i].getName());
  }//for

  String[] result=new String[cons.size()];
  cons.copyInto(result);
  return result;
}//METHOD

public void registerConnection(String connection, String midlet, String filter)
  throws IOException
{
  // Every registration fails here, unlike PushRegistry.registerConnection, which registers it.
  // Pushed connections come only from files in the carrier folder.
  throw new ConnectionNotFoundException("push connections come from the carrier folder");
}//METHOD

public boolean unregisterConnection(String connection)
{
  return false;
}//METHOD

public String getMIDlet(String connection)
{
  return null;
}//METHOD

public String getFilter(String connection)
{
  return null;
}//METHOD

public long registerAlarm(String midlet, long time)
  throws ConnectionNotFoundException
{
  throw new ConnectionNotFoundException("no alarms");
}//METHOD

}//CLASS
