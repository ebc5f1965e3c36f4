-- 接转数据（scm 路由）
create table if not exists t_mds_receivedata (
    fid bigint not null primary key,
    fmaterialid bigint,
    fbaseunitid bigint
);
