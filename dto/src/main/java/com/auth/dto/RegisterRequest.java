/*
 * Holds the fields a brand submits to register, as a mutable Lombok bean with getters, setters,
 * equals and hashCode; the all-arguments constructor takes its fourteen fields in declaration
 * order, ending with password.
 */
package com.auth.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RegisterRequest {
  private String brandName;
  private String brandDescription;
  private String primaryContactName;
  private String email;
  private String phone;
  private String country;
  private String websiteUrl;
  private String socialMediaFacebook;
  private String socialMediaTwitter;
  private String socialMediaInstagram;
  private String otherLink1;
  private String otherLink2;
  private String otherLink3;
  private String password;
}
