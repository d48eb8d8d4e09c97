/*
 * Brand profile as a Lombok bean with a builder; unlike the registration request it adds a logo
 * path and has no password, social or extra links.
 */
package com.auth.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class UserDto {
  private String brandName;
  private String brandDescription;
  private String brandLogoPath;
  private String primaryContactName;
  private String email;
  private String phone;
  private String country;
  private String websiteUrl;
}
