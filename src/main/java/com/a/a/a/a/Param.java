/*
 * Names every parameter a request can carry. Each constant's name is sent verbatim as the
 * parameter name, so renaming one changes what goes over the wire.
 */
package com.a.a.a.a;

public enum Param {
  
  id,
  
  session_key,
  
  name,
  
  type,
  
  key,
  
  secret,
  
  token,
  
  value,
  
  phone,
  
  password,
  
  code,
  
  email,
  
  new_password,
  
  imei,
  
  sim,
  
  osid,
  
  hardware,
  
  imsi,
  
  zipped,
  
  path,
  
  app,
  
  file,
  
  sns_username,
  
  sns_user_id,
  
  sns_password,
  
  client_sns_type,
  
  sns_feed_type,
  
  sns_description,
  
  sns_email,
  
  sns_feed_id,
  
  sms_phone,
  
  sms_text,
  
  ep_name,
  
  ep_phone,
  
  ep_email,
  
  ep_note,
  
  ep_website,
  
  ep_postal,
  
  ep_photo,
  
  ep_group,
  
  app_name,
  
  app_id,
  
  app_cred,
  
  /**
   * Upper-case names are sent exactly as written, because an enum's toString returns its declared
   * name.
   */
  SSID,
  
  BSSID,
  
  capabilities,
  
  level,
  
  location,
  
  longitude,
  
  latitude,
  
  mac_address,
  
  client_info,
  
  ip_address,
  
  backup1,
  
  backup2,
  
  remark,
  
  wifi_array

}
