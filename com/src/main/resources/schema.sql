-- Domains of the DAOs' maindatadomain
create domain Int_t as integer;
create domain Name_t as varchar(100);
create domain String200_t as varchar(200);
create domain String300_t as varchar(300);
create domain Type_t as varchar(50);

create sequence objid_seq;

-- One table an object; a column named after an object holds that parent's objid
create table table_serviceauth (objid Int_t primary key, servicerepo Int_t, name String200_t, keyvalue String300_t, username Name_t, groupuser Name_t);
create table table_servicedoc (objid Int_t primary key, serviceapi Int_t, servicerepo Int_t, name Name_t, filepath String300_t, username Name_t, groupuser Name_t);
create table table_serviceparam (objid Int_t primary key, serviceapi Int_t, servicerepo Int_t, name Name_t, keyvalue String200_t, paramtype Type_t, username Name_t, groupuser Name_t);
create table table_serviceapi (objid Int_t primary key, name Name_t, username Name_t, groupuser Name_t);
create table table_servicerepo (objid Int_t primary key, name Name_t, username Name_t, groupuser Name_t);
create table table_mytraining (objid Int_t primary key, name Name_t, username Name_t, groupuser Name_t);
create table table_console (objid Int_t primary key, name Name_t, username Name_t, groupuser Name_t);
create table table_project (objid Int_t primary key, name Name_t, username Name_t, groupuser Name_t);

-- The plain stand-in for the sign-in service that issues tokens
create table table_usertoken (token String200_t primary key, username Name_t, groupuser Name_t, admingroup Name_t);
-- The charts of an object's summary: charttype is the chart's view, such as bar or pie
create table table_chart (objectname Name_t, columnname Name_t, charttype Type_t);
